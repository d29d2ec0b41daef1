/*
 * Pulls plain text out of the forward model and hands it to the system share chooser, then closes
 * at once.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.modules.base.BaseActivity

/** Hands the message's text to another app through the system's share sheet. */
class ForwardToExternalActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = intent.getParcelableExtra<BaseForwardModel>("model")
        // Non-text payloads share their content's body; a missing model or body shares an empty
        // string.
        val text = if (model is ForwardText) model.text else model?.let { ChatPresenter.content(it).get("body")?.asString }.orEmpty()
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "分享到"))
        // RESULT_OK is set as soon as the chooser opens, not after the other app finishes sharing.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        fun start(activity: Activity, model: BaseForwardModel, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ForwardToExternalActivity::class.java).putExtra("model", model), requestCode)
        }
    }
}
