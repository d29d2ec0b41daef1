/*
 * Binds one room's summary row, resolving the room from the session before showing the avatar, the
 * model's name, a preview of the latest received message with its relative time, and the unread
 * badge. The long-press listener reads popupMenuCallback only when pressed, so the callback may be
 * set before or after bind and may also stay unset.
 */
package com.syvonix.finochat.conversation.summary

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.utility.views.BadgeView
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.rest.model.Event

/**
 * A room's row: avatar, name, the latest message and its time, and the unread count. A tap opens
 * the room; a long press asks for its menu.
 */
class SummaryViewHolder(itemView: View, context: Context, session: MXSession) :
    BaseSummaryViewHolder(itemView, context, session) {

    /**
     * Receives long presses so the room's menu can be anchored to the pressed row.
     */
    interface PopupMenuCallback {
        fun displayPopupMenu(room: Room, summary: RoomSummary, anchorView: View, isFavourite: Boolean)
    }

    private var popupMenuCallback: PopupMenuCallback? = null
    private val avatar: ImageView = itemView.findViewById(R.id.summary_avatar)
    private val name: TextView = itemView.findViewById(R.id.summary_name)
    private val message: TextView = itemView.findViewById(R.id.summary_message)
    private val time: TextView = itemView.findViewById(R.id.summary_time)
    private val unread: BadgeView = itemView.findViewById(R.id.summary_unread)

    fun setPopupMenuCallback(callback: PopupMenuCallback) {
        popupMenuCallback = callback
    }

    override fun bind(model: BaseModel) {
        val summary = (model as SummaryModel).summary
        // If the session no longer holds the room, bind returns before touching any view or
        // listener.
        val room = session.dataHandler.getRoom(summary.roomId) ?: return
        ImageLoaders.roomAvatarLoader().load(context, session, room, avatar, summary)
        name.text = model.name
        val event = summary.latestReceivedEvent
        // Without a latest event, both the preview and the time are blank.
        message.text = event?.let { lastMessage(summary, it) } ?: ""
        time.text = event?.let { DateUtils.getRelativeTimeSpanString(it.originServerTs) } ?: ""
        unread.setNumber(summary.unreadEventsCount)
        itemView.setOnClickListener {
            ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", summary.roomId).navigation(context)
        }
        itemView.setOnLongClickListener {
            // Returning true consumes the long press, so the click listener does not also fire.
            popupMenuCallback?.displayPopupMenu(room, summary, itemView, model.isFavourite)
            true
        }
    }

    /** "name: text" for a message; in a direct room, or for one's own, just the text. */
    private fun lastMessage(summary: RoomSummary, event: Event): String {
        val content = event.contentAsJsonObject
        if (event.type != Event.EVENT_TYPE_MESSAGE || !content.has("body")) return ""
        val text = content.get("body").asString
        val state = summary.latestRoomState
        // For a group room where another member named Alice sent "hi", this gives "Alice: hi";
        // non-message events, or messages without a body, give an empty preview.
        return if (state.mRoomCreateContent.isDirect || event.sender == session.myUserId) text
        else state.getMemberName(event.sender) + ": " + text
    }
}
