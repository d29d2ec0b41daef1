/*
 * Shows one avatar row per room ID, in list order, and binds each row through RoomAvatarViewHolder
 * with the shared session. Rooms can be added one at a time without duplicates, set or appended in
 * bulk, or removed by ID, and each change notifies RecyclerView. A row click passes that row's
 * room ID to the current listener.
 */
package com.syvonix.finochatmessage.roomavatar

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.roomavatar.holder.RoomAvatarViewHolder
import org.matrix.androidsdk.MXSession

class RoomAvatarAdapter(private val activity: Activity, private val session: MXSession)
    : RecyclerView.Adapter<RoomAvatarViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val roomIds: ArrayList<String> = ArrayList()

    private var listener: OnRoomClickListener? = null

    fun getRoomIds(): ArrayList<String> {
        return roomIds
    }

    fun setListener(listener: OnRoomClickListener?) {
        this.listener = listener
    }

    fun getListener(): OnRoomClickListener? {
        return listener
    }

    override fun onBindViewHolder(holder: RoomAvatarViewHolder, position: Int) {
        val roomId = roomIds[position]
        holder.bind(session, roomId)
        holder.itemView.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // The listener is read when the click happens, not at bind time, so a later
                // setListener call also covers rows already on screen.
                getListener()?.onRoomClick(roomId)
            }
        })
    }

    fun addRoom(roomId: String) {
        // Only addRoom skips known IDs: adding "a" to ["a","b"] changes nothing, while setRooms
        // appends without this check.
        if (!roomIds.contains(roomId)) {
            roomIds.add(roomId)
            // The new ID is appended, so its position is size - 1.
            notifyItemInserted(roomIds.size - 1)
        }
    }

    fun setRooms(roomIdList: List<String>, clear: Boolean) {
        // With clear false, the given IDs go after the current ones.
        if (clear) roomIds.clear()
        roomIds.addAll(roomIdList)
        notifyDataSetChanged()
    }

    fun removeRoom(roomId: String) {
        // indexOf finds the first match; -1 means the ID is absent, and then nothing is removed or
        // notified.
        val index = roomIds.indexOf(roomId)
        if (index != -1) {
            roomIds.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun getRoomCount(): Int {
        return getRoomIds().size
    }

    override fun getItemCount(): Int {
        return getRoomIds().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomAvatarViewHolder {
        return RoomAvatarViewHolder(inflater.inflate(R.layout.item_room_detail_avatar, parent, false))
    }


    interface OnRoomClickListener {

        fun onRoomClick(roomId: String)
    }
}
