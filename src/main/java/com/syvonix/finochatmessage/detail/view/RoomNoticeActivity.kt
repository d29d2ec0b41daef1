/*
 * Displays and edits a room's notice through AnnouncementViewModel. The room is loaded from the
 * EXTRA_ROOM_ID extra first, and then the text, sender and time are filled from the model's
 * current values. Editing is open only to an admin of a room that is not archived. A local
 * editable() function keeps the text field, the publish button and the edit button consistent with
 * each other. Publishing and clearing are done by the model, and the screen observes its result to
 * toast the message and to close only on success.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.announcement.AnnouncementViewModel

/**
 * A room's notice (its topic): everyone reads it; an admin writes, edits or clears it, and a new
 * notice is also posted to the room mentioning everyone.
 */
class RoomNoticeActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(AnnouncementViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_notice)
        // The !! throws if the extra is missing; loadRoom is called before any other model member
        // is read below.
        viewModel.loadRoom(intent.getStringExtra("EXTRA_ROOM_ID")!!)
        title = "${viewModel.getRoomType()}公告"
        val text = findViewById<EditText>(R.id.notice_text)
        val info = findViewById<TextView>(R.id.notice_info)
        val edit = findViewById<Button>(R.id.notice_edit)
        val publish = findViewById<Button>(R.id.notice_publish)
        val clear = findViewById<Button>(R.id.notice_clear)
        // This is computed once, so a role or archive change made while the screen is open is not
        // reflected.
        val admin = viewModel.isAdmin() && !viewModel.isRoomArchived()

        text.setText(viewModel.topic.value)
        // Joins sender and time with a space, and trim drops the space when one is missing: sender
        // "Ann" with no time gives "Ann".
        info.text = "${viewModel.topicSender.value.orEmpty()} ${viewModel.timestamp.value.orEmpty()}".trim()
        info.visibility = if (viewModel.isTopicEmpty()) View.GONE else View.VISIBLE
        // With on, the field is enabled and publish is shown; with off, an admin sees edit
        // instead, and a non-admin sees neither button.
        fun editable(on: Boolean) {
            text.isEnabled = on
            publish.visibility = if (on) View.VISIBLE else View.GONE
            edit.visibility = if (admin && !on) View.VISIBLE else View.GONE
        }
        // The screen starts in editing mode only for an admin when the model's editable value is
        // true; a null value counts as false.
        editable(admin && viewModel.editable.value == true)
        // The clear button is offered only when there is a notice to clear.
        clear.visibility = if (admin && !viewModel.isTopicEmpty()) View.VISIBLE else View.GONE

        edit.setOnClickListener { editable(true) }
        publish.setOnClickListener {
            // getTopicStatus classifies the typed text. 0 closes the screen with no request, 1
            // publishes the trimmed text, and any other value clears the notice.
            when (viewModel.getTopicStatus(text.text.toString())) {
                0 -> finish()
                1 -> viewModel.publishNotice(text.text.toString().trim())
                else -> viewModel.clearTopic()
            }
        }
        clear.setOnClickListener { viewModel.clearTopic() }
        // The pair is destructured into a success flag and a message. The message is toasted in
        // both cases, and only success finishes, so after a failure the typed text remains for a
        // retry.
        viewModel.result.observe(this) { (ok, message) ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            if (ok) finish()
        }
    }

    companion object {
        fun start(context: Context, roomId: String) {
            context.startActivity(Intent(context, RoomNoticeActivity::class.java).putExtra("EXTRA_ROOM_ID", roomId))
        }
    }
}
