/*
 * Resolves the room from the current session, fills MessageAdapter with the timeline's message
 * events and keeps it current through an MXEventListener registered in onCreate and removed in
 * onDestroy. Text, album or camera pictures and business cards all end in send(JsonObject), which
 * builds a local event, passes its row to resend and adds it to the list; the row is redrawn when
 * the server answers. Long presses on content or message lead to one bottom-sheet menu. Its
 * multi-select turns on select mode, which swaps the options menu and the title until forwarding
 * or cancelling ends it.
 */
package com.syvonix.finochatmessage.core.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.repository.matrix.uploadPicture
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.MediaMessageViewHolder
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
import org.matrix.androidsdk.rest.model.message.BusinessCardInfo
import org.matrix.androidsdk.rest.model.message.BusinessCardMessage
import org.matrix.androidsdk.rest.model.message.ImageMessage
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.UrlMessage
import org.matrix.androidsdk.util.JsonUtils

/**
 * A room's chat (ARouter /finoroom/roomActivity, extra "roomId"): its timeline through
 * MessageAdapter, new messages as they come, and a text input that sends. A long press on a
 * message shows its menu (copy, forward, multi-select, the voice's handset mode).
 */
class RoomActivity : BaseActivity(), MessageItemListener {
    /**
     * These three are set only after onCreate finds the room; on its early return they stay unset,
     * so onDestroy checks ::room and onCreateOptionsMenu checks ::adapter before use.
     */
    private lateinit var room: Room
    private lateinit var adapter: MessageAdapter
    private lateinit var list: RecyclerView

    /**
     * Registered only after the stored timeline rows are in the adapter, so it sees events that
     * arrive later.
     */
    private val listener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) {
            // Shows only message events, matching the filter on the stored timeline. An event
            // whose id already matches a row is skipped so it is not listed twice; the check scans
            // every row, so its cost grows with the list.
            if (event.type != Event.EVENT_TYPE_MESSAGE || adapter.rows.any { it.event.eventId == event.eventId }) return
            adapter.add(MessageRow(event, roomState))
            // New messages pull the list to the bottom and are marked read at once, since the
            // screen is showing them.
            list.scrollToPosition(adapter.itemCount - 1)
            room.sendReadReceipt()
        }

        override fun onReceiptEvent(roomId: String, senderIds: List<String>) {
            // Only the last row is redrawn on a receipt, whatever the sender ids; rows above it
            // are not refreshed here.
            adapter.lastRow?.let { adapter.updateRow(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        // A missing extra, session or room ends the screen before any field is set.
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
        // Rows go straight into the adapter's list and one notifyDataSetChanged draws them, rather
        // than one add per event. Every row gets the room's current state, not the state at the
        // time of its event.
        room.timelineEvents.filter { it.type == Event.EVENT_TYPE_MESSAGE }.forEach { adapter.rows.add(MessageRow(it, state)) }
        adapter.notifyDataSetChanged()
        list.scrollToPosition(adapter.itemCount - 1)
        room.addEventListener(listener)
        room.sendReadReceipt()

        bindFuncPanel()
        val input = findViewById<EditText>(R.id.room_input)
        findViewById<View>(R.id.room_send).setOnClickListener {
            val text = input.text.toString()
            // Blank or whitespace-only input is neither sent nor cleared; after a send the field
            // is emptied.
            if (text.isNotBlank()) {
                send(text)
                input.setText("")
            }
        }
    }

    /**
     * roommenu: "+" shows or hides the room's function panel (made on first use); calls, the album,
     * the camera, a contact's card and the shared disk start from it.
     */
    private fun bindFuncPanel() {
        val panel = findViewById<FrameLayout>(R.id.room_func_panel)
        findViewById<View>(R.id.room_func).setOnClickListener {
            // The panel view is built on the first tap only; later taps find a child and just
            // toggle visibility. FuncType values without a branch do nothing.
            if (panel.childCount == 0) panel.addView(createView(this, room, funcPanelInvalidators) { type ->
                when (type) {
                    // Voice and video share one branch; the Boolean is true only for VIDEO_CALL.
                    FuncType.VOICE_CALL, FuncType.VIDEO_CALL -> CallsManager.startCall(this, room.roomId, type == FuncType.VIDEO_CALL)
                    // PICK_IMAGE, TAKE_PICTURE and PICK_CARD tie these launches to their branches
                    // in onActivityResult.
                    FuncType.ALBUM -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
                    FuncType.CAMERA -> startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE)
                    FuncType.BUSINESS_CARD -> ARouter.getInstance().navigation(SelectorService::class.java)
                        .selectForResult(this, arrayListOf(), arrayListOf(), PICK_CARD, false)
                    // The shared disk opens for this room's id and sends no result back here.
                    FuncType.SHARE_DISK -> ARouter.getInstance().build("/finonetdisk/sharedDisk").withString("roomId", room.roomId).navigation(this)
                    else -> {}
                }
            })
            panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // The list shortens above the panel; its last messages are kept in view.
            list.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Declared below bindFuncPanel, but as a property it is initialized when the activity object
     * is built, before onCreate calls bindFuncPanel.
     */
    private val funcPanelInvalidators = mutableListOf<() -> Unit>()

    /**
     * A picture picked from the album or taken with the camera is uploaded, then sent as an image
     * message; a contact picked for a card is sent as a business card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is dropped for every request code.
        if (resultCode != Activity.RESULT_OK) return
        // Only the first returned user id becomes a card; an empty or missing list sends nothing.
        // The content is the JSON tree gson makes of the BusinessCardMessage.
        if (requestCode == PICK_CARD) data?.getStringArrayListExtra("EXTRA_RESULT_LIST")?.firstOrNull()?.let { userId ->
            send(gson.toJsonTree(BusinessCardMessage().apply {
                info = BusinessCardInfo().apply {
                    user_id = userId
                    user_name = RemarkManager.globalDisplayName(userId)
                }
            }).asJsonObject)
        }
        // ACTION_IMAGE_CAPTURE launched without an output URI returns a small Bitmap in the "data"
        // extra. It is written as a JPEG at quality 90 into the cache directory under a
        // millisecond-stamped name, so it goes through the same upload as an album pick.
        val photo = data?.extras?.get("data") as? Bitmap
        if (requestCode == TAKE_PICTURE && photo != null) {
            val file = java.io.File(cacheDir, "camera-${System.currentTimeMillis()}.jpg")
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            sendPicture(Uri.fromFile(file))
        }
        val uri = data?.data
        // Each branch checks its own request code, so at most one of the three sends for a given
        // result.
        if (requestCode == PICK_IMAGE && uri != null) sendPicture(uri)
    }

    private fun sendPicture(uri: Uri) {
        // The URI's last segment names both the upload and the message body; a URI without one
        // uses "image".
        val name = uri.lastPathSegment ?: "image"
        // The first lambda receives the stored URL and MIME type on success; the trailing one
        // receives a message that is shown as a toast.
        uploadPicture(uri, name, { url, mime ->
            send(JsonObject().apply {
                // The uploaded URL goes in "url" and the MIME type from the upload goes in
                // info.mimetype.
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
        // The event is built locally, with the user's own id as sender and this device's clock as
        // the timestamp rather than the server's.
        val event = Event()
        event.type = Event.EVENT_TYPE_MESSAGE
        event.roomId = room.roomId
        event.sender = room.dataHandler.userId
        event.originServerTs = System.currentTimeMillis()
        event.content = content
        val row = MessageRow(event, room.state)
        // resend starts the request before the row is added, and its callbacks redraw this same
        // row object when the server answers.
        resend(row)
        adapter.add(row)
        list.scrollToPosition(adapter.itemCount - 1)
    }

    private fun resend(row: MessageRow) {
        // Also serves the resend action on an existing row, so it sends the row's event as it
        // stands.
        room.sendEvent(row.event, object : SimpleApiCallback<Void>() {
            // Success and a Matrix error both redraw the row; only the error also shows its
            // message.
            override fun onSuccess(info: Void?) = adapter.updateRow(row)
            override fun onMatrixError(e: MatrixError) {
                adapter.updateRow(row)
                Toast.makeText(this@RoomActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        })
        adapter.updateRow(row)
    }

    /** "详情" opens the room's detail page; in select mode "转发" forwards the picked messages, "取消" leaves. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // selectMode calls invalidateOptionsMenu, so this runs again on each switch. The
        // isInitialized check covers an onCreate that returned before creating the adapter.
        if (::adapter.isInitialized && adapter.isSelectMode) {
            menu.add(0, MENU_FORWARD, 0, "转发").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.add(0, MENU_CANCEL, 0, "取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } else {
            menu.add(0, R.id.room_detail, 0, R.string.room_detail).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.room_detail -> RoomDetailActivity.start(this, room.roomId)
            MENU_FORWARD -> {
                // An empty selection forwards nothing; either way, select mode ends afterwards.
                if (adapter.selectedRows.isNotEmpty()) forward(adapter.selectedRows.toList())
                selectMode(false)
            }
            MENU_CANCEL -> selectMode(false)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun selectMode(on: Boolean) {
        // onSelectionChanged retitles the screen from the current selection, and the menu is
        // rebuilt for the new mode.
        adapter.setSelectMode(on)
        onSelectionChanged(adapter.selectedRows)
        invalidateOptionsMenu()
    }

    /** Forwards the rows' messages through the forward picker: one as its content, several as an array of contents. */
    private fun forward(rows: List<MessageRow>) {
        // For example, one row gives that row's content object as a string, and three rows give a
        // JSON array string of the three contents in list order. ForwardContent's second argument
        // is an empty string.
        val content = if (rows.size == 1) rows[0].event.content.toString() else JsonArray().apply { rows.forEach { add(it.event.content) } }.toString()
        ARouter.getInstance().navigation(IForwardManager::class.java).sendForward(this, ForwardContent(content, ""))
    }

    /** The message's menu: copy (text), forward, multi-select, and for a voice its switch between handset and speaker. */
    private fun showMenu(view: View, row: MessageRow): Boolean {
        // Parsed once; both the copy check and the copy action use it.
        val message = JsonUtils.toMessage(row.event.content)
        // A voice is recognised by the holder containing the pressed view; any other holder leaves
        // audio null and drops the play-mode item.
        val audio = list.findContainingViewHolder(view) as? AudioMessageViewHolder
        val items = ArrayList<MenuItem>()
        // Copy is offered only for text messages and puts the message body on the clipboard as
        // plain text.
        if (isTextMessage(message)) items.add(BottomSheetMenuItem(this, MENU_COPY, "复制", null))
        items.add(BottomSheetMenuItem(this, MENU_FORWARD, "转发", null))
        items.add(BottomSheetMenuItem(this, MENU_SELECT, getString(R.string.multi_select), null))
        // The label names the mode a tap switches to: 扬声器播放 while in handset mode, 听筒播放 otherwise.
        if (audio != null) items.add(BottomSheetMenuItem(this, MENU_PLAY_MODE, if (audio.isHandsetMode()) "扬声器播放" else "听筒播放", null))
        BottomSheet.Builder(this).setMenuItems(items).setListener(SimpleBottomSheetListener({ _, item, _ ->
            when (item.itemId) {
                MENU_COPY -> {
                    (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, message.body))
                    Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
                }
                MENU_FORWARD -> forward(listOf(row))
                MENU_SELECT -> selectMode(true)
                // Flips the holder to the opposite of its current mode.
                MENU_PLAY_MODE -> audio?.switchPlayMode(!audio.isHandsetMode())
            }
        }, { _, _, _ -> adapter.selectedTextHolder?.getTextHelper()?.cancelSelect() })).show()
        // True consumes the long press.
        return true
    }

    override fun onDestroy() {
        // room is set before the listener is added, so this check matches whether it was
        // registered.
        if (::room.isInitialized) room.removeEventListener(listener)
        super.onDestroy()
    }

    /** A URL preview opens its page; an image or video opens in the viewer (encrypted media as the file the cache holds). */
    override fun onItemClick(adapter: MessageAdapter, holder: CommonInfoViewHolder, view: View, row: MessageRow, position: Int) {
        val message = JsonUtils.toMessage(row.event.content)
        // A URL message navigates and still falls through to the media check below.
        if (message is UrlMessage) FinoRouter.navigate(this, message.info?.url, row.event.roomId)
        if (holder !is MediaMessageViewHolder) return
        // Only an ImageMessage with info supplies a MIME type; everything else falls back to
        // image/jpeg.
        val mime = (message as? ImageMessage)?.info?.mimetype ?: "image/jpeg"
        // Unencrypted media opens from its URL. Encrypted media needs the file in the media cache;
        // if it is not there, url is null and nothing opens.
        val url = if (holder.encryptedFileInfo == null) holder.imageUrl
        else ServiceFactory.getInstance().sessionManager.mediaCache.mediaCacheFile(holder.imageUrl, mime)?.let { Uri.fromFile(it).toString() }
        if (url != null) MediaViewerActivity.start(this, MediaViewerData(row.event.eventId, row.event.roomId, url, mime), 0, view)
    }

    override fun onMessageAction(adapter: MessageAdapter, event: Event, text: String, actionId: Int, position: Int) {
        // Only the resend action is handled: the row is taken from the adapter by position and
        // sent again.
        if (actionId == R.id.resend_message) resend(adapter.getRow(position))
    }

    /**
     * Double-tapping a voice's content toggles its converted text; content in other holders is
     * ignored.
     */
    override fun onContentDoubleClick(view: View, row: MessageRow) {
        (list.findContainingViewHolder(view) as? AudioMessageViewHolder)?.toggleConvertedText()
    }

    /** An avatar opens that member's profile. */
    override fun onAvatarClick(view: View, member: RoomMember, proxyFor: Message.ProxyFor?) =
        BaseInfoActivity.start(this, member.userId, member.displayname, roomId = room.roomId)
    /**
     * False leaves the press unconsumed, so avatars have no long-press action here.
     */
    override fun onAvatarLongClick(view: View, member: RoomMember): Boolean = false
    override fun onMessageClick(adapter: MessageAdapter, holder: CommonInfoViewHolder, view: View, row: MessageRow, position: Int) {}
    override fun onMessageDoubleClick(view: View, row: MessageRow) {}
    override fun onContentLongClick(adapter: MessageAdapter, view: View, point: PointF, row: MessageRow, position: Int) = showMenu(view, row)
    override fun onMessageLongClick(adapter: MessageAdapter, view: View, point: PointF, row: MessageRow, position: Int) = showMenu(view, row)
    override fun onReadReceiptClick(userId: String, roomId: String, eventId: String, sender: String) {}
    /**
     * For example, with three rows selected the title reads "3"; with none it returns to the
     * room's display name.
     */
    override fun onSelectionChanged(rows: List<MessageRow>) {
        title = if (rows.isEmpty()) RoomUtils.getRoomDisplayName(this, ServiceFactory.getInstance().sessionManager.currentSession, room)
        else rows.size.toString()
    }
    /** A voice starting in handset mode says so; a switch of the mode tells the new one. */
    override fun onHandsetModeChanged(isHandset: Boolean) {
        // Only the handset case gets a toast; starting on the speaker shows nothing.
        if (isHandset) Toast.makeText(this, "当前为听筒播放", Toast.LENGTH_SHORT).show()
    }
    override fun onPlayModeChanged(isHandsetMode: Boolean, affectDisplay: Boolean) =
        Toast.makeText(this, if (isHandsetMode) "已切换为听筒播放" else "已切换为扬声器播放", Toast.LENGTH_SHORT).show()

    /**
     * Request codes and menu ids are compared in different places, so their equal values do not
     * clash. MENU_FORWARD serves both the options menu and the bottom sheet.
     */
    private companion object {
        const val PICK_IMAGE = 1
        const val TAKE_PICTURE = 2
        const val PICK_CARD = 3
        const val MENU_COPY = 1
        const val MENU_FORWARD = 2
        const val MENU_SELECT = 3
        const val MENU_PLAY_MODE = 4
        const val MENU_CANCEL = 5
    }
}
