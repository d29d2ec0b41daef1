/*
 * Reuses the chat selector screen: when the user finishes picking, the chosen IDs replace the
 * model's rooms and the mode 1 confirm dialog is shown.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelectorActivity

/** Forwards to several chats at once: tick them, then confirm. */
class ForwardMultipleActivity : ChatSelectorActivity() {

    override fun onPicked(ids: ArrayList<String>) {
        // The model comes from the start() intent; without one, the picks are ignored.
        val model = intent.getParcelableExtra<BaseForwardModel>("model") ?: return
        model.rooms = ArrayList(ids)
        ChatPresenter.forward(1, supportFragmentManager, model)
    }

    companion object {
        fun start(activity: Activity, model: BaseForwardModel?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ForwardMultipleActivity::class.java)
                .putExtra("model", model).putExtra("title", "多选"), requestCode)
        }
    }
}
