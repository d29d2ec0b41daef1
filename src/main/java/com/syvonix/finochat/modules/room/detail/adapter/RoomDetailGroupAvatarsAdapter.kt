/*
 * Shows member avatars as square ImageViews built in code, each sizeDp wide with a 14dp end margin
 * and loaded by user id. The list is filled through clear and add.
 */
package com.syvonix.finochat.modules.room.detail.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import org.jetbrains.anko.dip

/** A row of member avatars, sizeDp square each; a tap reports the member and position. */
class RoomDetailGroupAvatarsAdapter(private val context: Context, private val sizeDp: Int) :
    RecyclerView.Adapter<RoomDetailGroupAvatarsAdapter.Holder>() {

    fun interface OnItemClickListener {
        fun onItemClick(userId: String, position: Int)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private val userIds = ArrayList<String>()
    var onItemClickListener: OnItemClickListener? = null

    fun clear() = userIds.clear()

    /**
     * Neither add nor clear notifies the adapter, so callers must notify it after changing the
     * list.
     */
    fun add(userId: String) {
        userIds.add(userId)
    }

    override fun getItemCount() = userIds.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(context)
        val size = context.dip(sizeDp)
        image.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = context.dip(14) }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val userId = userIds[position]
        holder.image.tag = userId
        ImageLoaders.userAvatarLoader().loadByUserId(context, userId, holder.image)
        // The listener and the position are read at tap time, so a listener set after binding
        // still hears taps and the position follows rows that have moved.
        holder.image.setOnClickListener { onItemClickListener?.onItemClick(userId, holder.adapterPosition) }
    }
}
