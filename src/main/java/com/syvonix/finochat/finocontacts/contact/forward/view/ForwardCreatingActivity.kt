/*
 * Has no view of its own: it creates one room inviting every user ID passed under roomIds, then
 * opens the mode 0 confirm dialog with the forward model aimed at that room.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.rest.callback.SimpleApiCallback

/** Makes a room with the people picked, then forwards the message into it. */
class ForwardCreatingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = intent.getParcelableExtra<BaseForwardModel>("model")
        val people = intent.getStringArrayListExtra("roomIds").orEmpty()
        // Without a model or anyone to invite, it shows a toast and closes without creating a
        // room.
        if (model == null || people.isEmpty()) {
            Toast.makeText(this, "没有已选择联系人", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val options = JsonObject().apply { add("invite", JsonArray().apply { people.forEach { add(it) } }) }
        // Unlike the direct rooms made in ChatPresenter, this room is created without the
        // is_direct flag.
        ServiceFactory.getInstance().sessionManager.currentSession!!.createRoom(null, options, object : SimpleApiCallback<String>() {
            override fun onSuccess(roomId: String) {
                // Mode 0 sends only to model.room, so it must be set first; the confirm dialog
                // then closes this activity with OK once the message is sent.
                model.room = roomId
                ChatPresenter.forward(0, supportFragmentManager, model)
            }
        })
    }

    companion object {
        fun acceptRoomId(activity: Activity, model: BaseForwardModel, roomIds: ArrayList<String>?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ForwardCreatingActivity::class.java)
                .putExtra("model", model).putStringArrayListExtra("roomIds", roomIds), requestCode)
        }
    }
}
