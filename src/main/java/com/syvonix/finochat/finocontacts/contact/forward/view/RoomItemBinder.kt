/*
 * Fills a recent-room row from a room summary, using the session store's room when it exists and
 * the summary otherwise. It sets the avatar and name, a bot label for direct chats with a bot, a
 * mark and label for the channel type or for encryption and secrecy, and an external mark for
 * direct chats. Each view is set in every branch, so a recycled holder keeps nothing from a room
 * bound earlier. It needs a logged-in session.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.view.View
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getChannelType
import com.syvonix.finochat.repository.matrix.getRoomDisplayName
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.externalMark
import org.matrix.androidsdk.data.RoomSummary

internal object RoomItemBinder : (RecentRoomViewHolder, Any, Int) -> Unit {
    override fun invoke(holder: RecentRoomViewHolder, data: Any, header: Int) {
        val summary = data as RoomSummary
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val store = session.dataHandler.store
        // Null when the room is not in the local store; every later step accepts a null room.
        val room = store.getRoom(summary.roomId)

        // The room can be absent from the store. Then the row shows the summary's name and no
        // avatar, so nothing of a room bound before stays.
        room?.let {
            ImageLoaders.roomAvatarLoader().load(
                holder.itemView.context,
                ServiceFactory.getInstance().sessionManager.currentSession!!,
                room,
                holder.avatarView
            )
            holder.nameView.text = RoomUtils.getRoomDisplayName(
                holder.itemView.context,
                ServiceFactory.getInstance().sessionManager.currentSession!!,
                room
            )
        } ?: run {
            holder.avatarView.setImageDrawable(null)
            holder.nameView.text = getRoomDisplayName(summary, session)
        }

        val isDirectRoom = RoomSummaryUtils.isDirectRoom(room, summary)
        val oppositeUserId = RoomSummaryUtils.getOppositeFriendUserId(
            room,
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        )
        // The bot label needs all three conditions: a direct room, a known other user, and that
        // user ID flagged as a bot. A group room therefore never shows it.
        val isBot = isDirectRoom && oppositeUserId != null && oppositeUserId.isBot
        holder.botView.visibility = if (isBot) View.VISIBLE else View.GONE

        // A null room gives null here and falls into the else branch.
        when (room?.getChannelType()) {
            ChannelType.SHARE -> {
                holder.markView.visibility = View.VISIBLE
                holder.markView.setImageResource(R.drawable.fc_ic_channel_mark)
                holder.typeView.visibility = View.VISIBLE
                holder.typeView.text = holder.itemView.context.getString(R.string.fc_room_type_channel_share)
            }
            ChannelType.PRIVATE -> {
                holder.markView.visibility = View.VISIBLE
                holder.markView.setImageResource(R.drawable.fc_ic_channel_mark)
                holder.typeView.visibility = View.VISIBLE
                holder.typeView.text = holder.itemView.context.getString(R.string.fc_room_type_channel_private)
            }
            // Public channels show the mark but no type label.
            ChannelType.PUBLIC -> {
                holder.markView.visibility = View.VISIBLE
                holder.markView.setImageResource(R.drawable.fc_ic_channel_mark)
                holder.typeView.visibility = View.GONE
                holder.typeView.text = ""
            }
            else -> {
                // Non-channel rooms show the encryption mark when encrypted and the secret label
                // when the room state is secret; a room absent from the store shows neither.
                if (room?.isEncrypted == true) {
                    holder.markView.visibility = View.VISIBLE
                    holder.markView.setImageResource(R.drawable.fc_ic_encryption_room_mark)
                } else {
                    holder.markView.visibility = View.GONE
                }

                if (room?.state?.is_secret == true) {
                    holder.typeView.visibility = View.VISIBLE
                    holder.typeView.text = SecurityWallReplace.replace("保密")
                } else {
                    holder.typeView.visibility = View.GONE
                    holder.typeView.text = ""
                }
            }
        }

        // For a direct room, the other user's ID comes from the room's state, or from the
        // summary's latest state when the room is missing; a blank ID clears the label.
        if (isDirectRoom) {
            val state = room?.state ?: summary.latestRoomState
            val userId = RoomUtils.getDirectChatUserId(
                state,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            )
            if (!userId.isNullOrBlank()) {
                holder.externalView.externalMark(userId)
            } else {
                holder.externalView.text = ""
            }
        } else {
            // Rooms that are not direct always have the external label cleared.
            holder.externalView.text = ""
        }
    }
}
