/*
 * Looks the room up in the current session by EXTRA_ROOM_ID, shows its current avatar and starts
 * an image pick from the button. The picked URI is uploaded, and only a successful avatar update
 * ends the screen. Upload and update errors both go through failed, which shows a toast and leaves
 * the screen open.
 */
package com.syvonix.finochatmessage.detail.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.getRoomType
import com.syvonix.finochat.repository.matrix.uploadPicture
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

/**
 * Changes a room's avatar (extra EXTRA_ROOM_ID): the picture picked is uploaded and set as the
 * room's avatar; the screen then closes with RESULT_OK.
 */
class RoomAvatarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val room = session?.dataHandler?.getRoom(intent.getStringExtra("EXTRA_ROOM_ID"))
        // A missing extra, session or room closes the screen at once.
        if (room == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_room_avatar)
        title = "${room.getRoomType()}头像"
        ImageLoaders.roomAvatarLoader().load(this, session, room, findViewById<ImageView>(R.id.room_avatar_preview))
        findViewById<Button>(R.id.room_avatar_pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Another request code, a cancelled pick or a result without a URI does nothing.
        if (requestCode != PICK || resultCode != Activity.RESULT_OK || uri == null) return
        // The room is looked up again rather than kept in a field; if it is gone by now, the
        // upload never starts.
        val room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(intent.getStringExtra("EXTRA_ROOM_ID")) ?: return
        uploadPicture(uri, "avatar", { url, _ ->
            room.updateAvatarUrl(url, object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onMatrixError(e: MatrixError) = failed(e.localizedMessage)
            })
        }, ::failed)
    }

    private fun failed(message: String?) {
        // A null error message falls back to the generic failure string.
        Toast.makeText(this, message ?: getString(R.string.room_avatar_failed), Toast.LENGTH_SHORT).show()
    }

    private companion object {
        const val PICK = 1
    }
}
