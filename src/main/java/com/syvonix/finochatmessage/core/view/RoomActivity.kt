package com.syvonix.finochatmessage.core.view

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.uploadPicture
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.core.adapter.MessageAdapter
import com.syvonix.finochatmessage.core.adapter.listener.MessageItemListener
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochatmessage.roommenu.createView
import com.syvonix.finovideochat.widget.manager.CallsManager
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.rest.model.RoomMember
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.UrlMessage
import org.matrix.androidsdk.util.JsonUtils

/**
 * A room's chat (ARouter /finoroom/roomActivity, extra "roomId"): its timeline through
 * MessageAdapter, new messages as they come, and a text input that sends.
 */
class RoomActivity : BaseActivity(), MessageItemListener {
    private lateinit var room: Room
    private lateinit var adapter: MessageAdapter
    private lateinit var list: RecyclerView

    private val listener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) {
            if (event.type != Event.EVENT_TYPE_MESSAGE || adapter.rows.any { it.event.eventId == event.eventId }) return
            adapter.add(MessageRow(event, roomState))
            list.scrollToPosition(adapter.itemCount - 1)
            room.sendReadReceipt()
        }

        override fun onReceiptEvent(roomId: String, senderIds: List<String>) {
            adapter.lastRow?.let { adapter.updateRow(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val found = session?.dataHandler?.getRoom(intent.getStringExtra("roomId"))
        if (found == null) {
            finish()
            return
        }
        room = found
        setContentView(R.layout.activity_room)
        title = RoomUtils.getRoomDisplayName(this, session, room)
        adapter = MessageAdapter(this, session, ServiceFactory.getInstance().sessionManager.mediaCache, this)
        list = findViewById(R.id.room_messages)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val state = room.state
        room.timelineEvents.filter { it.type == Event.EVENT_TYPE_MESSAGE }.forEach { adapter.rows.add(MessageRow(it, state)) }
        adapter.notifyDataSetChanged()
        list.scrollToPosition(adapter.itemCount - 1)
        room.addEventListener(listener)
        room.sendReadReceipt()

        bindFuncPanel()
        val input = findViewById<EditText>(R.id.room_input)
        findViewById<View>(R.id.room_send).setOnClickListener {
            val text = input.text.toString()
            if (text.isNotBlank()) {
                send(text)
                input.setText("")
            }
        }
    }

    /** roommenu: "+" shows or hides the room's function panel (made on first use); calls start from it. */
    private fun bindFuncPanel() {
        val panel = findViewById<FrameLayout>(R.id.room_func_panel)
        findViewById<View>(R.id.room_func).setOnClickListener {
            if (panel.childCount == 0) panel.addView(createView(this, room, funcPanelInvalidators) { type ->
                if (type == FuncType.VOICE_CALL || type == FuncType.VIDEO_CALL) CallsManager.startCall(this, room.roomId, type == FuncType.VIDEO_CALL)
                if (type == FuncType.ALBUM) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
            })
            panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private val funcPanelInvalidators = mutableListOf<() -> Unit>()

    /** A picture picked from the album is uploaded, then sent as an image message. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        val name = uri.lastPathSegment ?: "image"
        uploadPicture(uri, name, { url, mime ->
            send(JsonObject().apply {
                addProperty("msgtype", Message.MSGTYPE_IMAGE)
                addProperty("body", name)
                addProperty("url", url)
                add("info", JsonObject().apply { addProperty("mimetype", mime) })
            })
        }) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /** Shows the message at once as sending; the server's answer marks it sent or undelivered. */
    private fun send(text: String) = send(JsonObject().apply {
        addProperty("msgtype", Message.MSGTYPE_TEXT)
        addProperty("body", text)
    })

    private fun send(content: JsonObject) {
        val event = Event()
        event.type = Event.EVENT_TYPE_MESSAGE
        event.roomId = room.roomId
        event.sender = room.dataHandler.userId
        event.originServerTs = System.currentTimeMillis()
        event.content = content
        val row = MessageRow(event, room.state)
        resend(row)
        adapter.add(row)
        list.scrollToPosition(adapter.itemCount - 1)
    }

    private fun resend(row: MessageRow) {
        room.sendEvent(row.event, object : SimpleApiCallback<Void>() {
            override fun onSuccess(info: Void?) = adapter.updateRow(row)
            override fun onMatrixError(e: MatrixError) {
                adapter.updateRow(row)
                Toast.makeText(this@RoomActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        })
        adapter.updateRow(row)
    }

    /** "详情" opens the room's detail page. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.room_detail, 0, R.string.room_detail).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.room_detail) return super.onOptionsItemSelected(item)
        RoomDetailActivity.start(this, room.roomId)
        return true
    }

    override fun onDestroy() {
        if (::room.isInitialized) room.removeEventListener(listener)
        super.onDestroy()
    }

    override fun onItemClick(adapter: MessageAdapter, holder: CommonInfoViewHolder, view: View, row: MessageRow, position: Int) {
        val message = JsonUtils.toMessage(row.event.content)
        if (message is UrlMessage) FinoRouter.navigate(this, message.info?.url, row.event.roomId)
    }

    override fun onMessageAction(adapter: MessageAdapter, event: Event, text: String, actionId: Int, position: Int) {
        if (actionId == R.id.resend_message) resend(adapter.getRow(position))
    }

    override fun onContentDoubleClick(view: View, row: MessageRow) {
        (list.findContainingViewHolder(view) as? AudioMessageViewHolder)?.toggleConvertedText()
    }

    override fun onAvatarClick(view: View, member: RoomMember, proxyFor: Message.ProxyFor?) {}
    override fun onAvatarLongClick(view: View, member: RoomMember): Boolean = false
    override fun onMessageClick(adapter: MessageAdapter, holder: CommonInfoViewHolder, view: View, row: MessageRow, position: Int) {}
    override fun onMessageDoubleClick(view: View, row: MessageRow) {}
    override fun onContentLongClick(adapter: MessageAdapter, view: View, point: PointF, row: MessageRow, position: Int): Boolean = false
    override fun onMessageLongClick(adapter: MessageAdapter, view: View, point: PointF, row: MessageRow, position: Int): Boolean = false
    override fun onReadReceiptClick(userId: String, roomId: String, eventId: String, sender: String) {}
    override fun onSelectionChanged(rows: List<MessageRow>) {
        title = if (rows.isEmpty()) RoomUtils.getRoomDisplayName(this, ServiceFactory.getInstance().sessionManager.currentSession, room)
        else rows.size.toString()
    }
    override fun onHandsetModeChanged(isHandset: Boolean) {}
    override fun onPlayModeChanged(isHandsetMode: Boolean, affectDisplay: Boolean) {}

    private companion object {
        const val PICK_IMAGE = 1
    }
}
