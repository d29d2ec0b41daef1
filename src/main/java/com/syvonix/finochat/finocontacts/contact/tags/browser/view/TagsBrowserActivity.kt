package com.syvonix.finochat.finocontacts.contact.tags.browser.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.modules.base.BaseActivity

/** The user's tags. */
class TagsBrowserActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, TagsBrowserActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "标签"
    }
}
