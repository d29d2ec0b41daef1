/*
 * Implements the conversation adapter's action callback. displayPopupMenu builds a PopupMenu for a
 * room row and routes each pick to onAcceptInvitation, onRejectInvitation or
 * RoomUtils.updateRoomTag. Accepting joins the room and opens it through the router only once the
 * join succeeds. Declining leaves the room.
 */
package com.syvonix.finochat.conversation

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter
import com.syvonix.finochat.repository.matrix.RoomUtils
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.data.RoomTag
import org.matrix.androidsdk.rest.callback.SimpleApiCallback

/**
 * A room row's long-press menu in the room lists: pin or unpin a joined room; accept an
 * invitation (opening the room) or decline it. The lists refresh from the events that follow.
 */
class ConversationActions(private val context: Context, private val session: MXSession) :
    BaseConversationAdapter.ConversationActionCallback {

    override fun displayPopupMenu(room: Room, summary: RoomSummary, anchorView: View, isFavourite: Boolean) {
        val popup = PopupMenu(context, anchorView)
        if (room.isInvited) {
            // String resource ids double as menu item ids, so the click handler can switch on the
            // same constants.
            popup.menu.add(0, R.string.conversation_accept, 0, R.string.conversation_accept)
            popup.menu.add(0, R.string.conversation_reject, 1, R.string.conversation_reject)
        } else {
            // A joined room gets a single item whose title flips with isFavourite. Its click falls
            // into the else branch below.
            popup.menu.add(0, R.string.conversation_pin, 0, if (isFavourite) R.string.conversation_unpin else R.string.conversation_pin)
        }
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.string.conversation_accept -> onAcceptInvitation(session, room.roomId, null, null)
                R.string.conversation_reject -> onRejectInvitation(session, room.roomId, null, null)
                else -> RoomUtils.updateRoomTag(session, room, if (isFavourite) null else RoomTag.ROOM_TAG_FAVOURITE, SimpleApiCallback())
            }
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }

    override fun onAcceptInvitation(session: MXSession, roomId: String?, roomName: String?, isDirect: Boolean?) {
        // A null roomId returns without doing anything. The display name and the direct flag are
        // not used here.
        session.dataHandler.getRoom(roomId ?: return).join(object : SimpleApiCallback<Void>() {
            override fun onSuccess(info: Void?) {
                // Runs only after a successful join. A failed join gets no handling of its own
                // here.
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(context)
            }
        })
    }

    override fun onRejectInvitation(session: MXSession, roomId: String?, roomName: String?, isDirect: Boolean?) {
        // Leaving is how an invitation is declined. The list updates from the events that follow,
        // not from this callback.
        session.dataHandler.getRoom(roomId ?: return).leave(SimpleApiCallback())
    }
}
