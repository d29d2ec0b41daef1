/*
 * Creates holders for recent-room rows. Each holder finds its avatar, name, room-type label, bot
 * label, external label and type-mark views once, when it is built. RoomItemBinder then only sets
 * content and visibility on them. The layout must contain all six view IDs, or the non-null
 * properties throw when the holder is created.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R

internal object RecentRoomHolderFactory : (View) -> RecentRoomViewHolder {
    override fun invoke(view: View): RecentRoomViewHolder {
        return RecentRoomViewHolder(view)
    }
}

internal class RecentRoomViewHolder(itemView: View) : BaseAdapter.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(R.id.contacts_avatar)
    val nameView: TextView = itemView.findViewById(R.id.contacts_name)
    val typeView: TextView = itemView.findViewById(R.id.tvRoomType)
    val botView: TextView = itemView.findViewById(R.id.contacts_is_bot)
    val externalView: TextView = itemView.findViewById(R.id.external)
    val markView: ImageView = itemView.findViewById(R.id.ivRoomTypeMark)
}
