package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.syvonix.finochat.modules.base.BaseActivity

/** Picks tags: type 1 makes a group of the tagged users, type 2 forwards to them. */
class TagsTypesActivity : BaseActivity() {
    companion object {
        fun start(fragment: Fragment, type: Int, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), TagsTypesActivity::class.java).putExtra("type", type), requestCode)
        }

        fun start(activity: Activity, type: Int, requestCode: Int, flag: Boolean) {
            activity.startActivityForResult(Intent(activity, TagsTypesActivity::class.java).putExtra("type", type), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "标签"
    }
}
