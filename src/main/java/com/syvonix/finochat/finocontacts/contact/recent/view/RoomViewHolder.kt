/*
 * Holds the views of one group-list row.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The first five fields are looked up in view and the last three in itemView. The factory passes
 * the same view for both.
 */
class RoomViewHolder(view: View, itemView: View) : BaseAdapter.ViewHolder(itemView) {
    val divider = view.findViewById<View>(R.id.divider)
    val avatar = view.findViewById<RoundedImageView>(R.id.avatar)
    val nameView = view.findViewById<TextView>(R.id.name)
    val numberView = view.findViewById<TextView>(R.id.number)
    val tagContainer = view.findViewById<LinearLayout>(R.id.container)
    val roomTypeView: TextView = itemView.findViewById(R.id.tvRoomType)
    val externalView: TextView = itemView.findViewById(R.id.external)
    val externalDefView : TextView = itemView.findViewById(R.id.externalDef)
}
