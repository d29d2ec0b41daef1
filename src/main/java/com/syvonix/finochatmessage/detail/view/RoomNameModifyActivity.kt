/*
 * Opens a room from the current session by the EXTRA_ROOM_ID extra, and closes at once if there is
 * no session or no such room. Otherwise it shows the room's current name for editing. On save it
 * trims the text and refuses an empty name with a toast. Any other name goes to updateName, which
 * decides the outcome: success finishes the screen, and a Matrix error is toasted while the screen
 * stays open for another try.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

/** Renames a room: the name typed is set on the chat server; the screen closes once it is. */
class RoomNameModifyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe calls turn a missing session, data handler or room into null, and that null is
        // handled just below.
        val room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(intent.getStringExtra("EXTRA_ROOM_ID"))
        if (room == null) {
            // Returning before setContentView means the layout and the save listener are never set
            // up without a room.
            finish()
            return
        }
        setContentView(R.layout.activity_room_name_modify)
        // The title is the room type's label followed by a fixed suffix.
        title = "${room.getRoomType()}名称"
        val input = findViewById<EditText>(R.id.room_name_input)
        input.setText(room.state.name)
        findViewById<Button>(R.id.room_name_save).setOnClickListener {
            // Trimming makes a name of only spaces count as empty, and " Team A " is saved as
            // "Team A".
            val name = input.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.room_name_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            room.updateName(name, object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) = finish()
                // Only Matrix errors are overridden here, and the toast shows the error's
                // localized message; the screen does not close.
                override fun onMatrixError(e: MatrixError) {
                    Toast.makeText(this@RoomNameModifyActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    companion object {
        /**
         * Opens this screen for a room; roomId must name a room in the current session, or the
         * screen closes as soon as it is created.
         */
        fun start(context: Context, roomId: String, userId: String) {
            context.startActivity(Intent(context, RoomNameModifyActivity::class.java)
                .putExtra("EXTRA_ROOM_ID", roomId).putExtra("EXTRA_USER_ID", userId))
        }
    }
}
