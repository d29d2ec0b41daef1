/*
 * Fills one row from a room: bind looks the room up by id in the given session. It then has the
 * room avatar loader draw the image and RoomUtils supply the display name.
 */
package com.syvonix.finochatmessage.roomavatar.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.MXSession

/** A room's avatar and name. */
class RoomAvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: ImageView = itemView.findViewById(R.id.room_avatar_image)
    private val name: TextView = itemView.findViewById(R.id.room_avatar_name)

    fun bind(session: MXSession, roomId: String) {
        // For an id with no room, the method returns before touching the views, so they keep
        // whatever they showed before.
        val room = session.dataHandler.getRoom(roomId) ?: return
        ImageLoaders.roomAvatarLoader().load(itemView.context, session, room, avatar)
        name.text = RoomUtils.getRoomDisplayName(itemView.context, session, room)
    }
}
