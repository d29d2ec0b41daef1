/*
 * Shows RoomMenu cells in a RecyclerView. Callers add menus in display order. Each bind draws the
 * menu's icon and title and sends a tap to that menu's onClick.
 */
package com.syvonix.finochatmessage.menu.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.detail.model.RoomMenu

/** The cells of a room's detail menu: icon and title; a tap runs the cell's action. */
class RoomMenuAdapter(private val context: Context) : RecyclerView.Adapter<RoomMenuAdapter.Holder>() {
    /**
     * Insertion order is display order, and nothing stops the same menu from being added twice.
     */
    private val menus = ArrayList<RoomMenu>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.room_menu_icon)
        val title: TextView = view.findViewById(R.id.room_menu_title)
    }

    /**
     * No notify call is made here, so cells added after the list is drawn appear only when the
     * adapter is next refreshed.
     */
    fun add(menu: RoomMenu) {
        menus.add(menu)
    }

    override fun getItemCount() = menus.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_room_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val menu = menus[position]
        holder.icon.setImageResource(menu.icon)
        holder.title.text = menu.title
        // The listener is replaced on every bind, so a recycled holder runs the action of the menu
        // now at its position.
        holder.itemView.setOnClickListener { menu.onClick() }
    }
}
