/*
 * Binds one room row of a selection list: avatar, name, joined-member count, optional checkbox, a
 * room-type tag and external marks. It then limits the name's width so the name fits beside the
 * tags. Data comes from the RoomSelectionItem's summary and from the store's Room, and a reduced
 * row is drawn when the store lacks the room. A click either toggles the checkbox and writes the
 * new state back into the item, or, when there is no checkbox, reports the room to the callback
 * set by setCallback.
 */
package com.syvonix.finochatmessage.roomavatar.holder

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.getChannelType
import com.syvonix.finochat.repository.matrix.getRoomDisplayName
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.room.model.RoomSelectionItem
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.store.IMXStore

class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val screenWidth = itemView.context.resources.displayMetrics.widthPixels
    /**
     * Fixed part of the row kept out of the name's width, in pixels for this device's density.
     */
    private val reservedWidth = itemView.context.dip(76)

    private val avatar = itemView.findViewById<RoundedImageView>(R.id.avatar)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
    private val number = itemView.findViewById<TextView>(R.id.number)
    private val divider = itemView.findViewById<View>(R.id.divider)
    private val tagContainer = itemView.findViewById<LinearLayout>(R.id.container)
    private val roomTypeView: TextView = itemView.findViewById(R.id.tvRoomType)
    private val externalView: TextView = itemView.findViewById(R.id.external)
    private val externalDefView: TextView = itemView.findViewById(R.id.externalDef)

    /**
     * While this is null, clicks outside selection mode do nothing.
     */
    private var callback: RoomSelectionListener? = null

    fun setCallback(callback: RoomSelectionListener) {
        this.callback = callback
    }

    /**
     * Both marks are hidden first, so a recycled row shows nothing left over from its last room.
     * For a direct chat, the other member's ID, taken from the room state and the current user, is
     * passed to externalMark. For any other room, if the license feature is not Swan, a federated
     * room that is not a channel shows only externalDefView.
     */
    private fun updateExternalMark(isDirect: Boolean, room: Room) {

        externalView.visibility = View.GONE
        externalDefView.visibility = View.GONE
        if (isDirect) {
            val userId = RoomUtils.getDirectChatUserId(
                room.state,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            )
            externalMark(externalView, externalDefView, userId)
        } else if (!FinoChatSDKCoreClient.getInstance()
                .finoLicenseService().feature.isSwan()
        ) {
            if (room.state.federate && !room.state.isChannel) {
                externalView.visibility = View.GONE
                externalDefView.visibility = View.VISIBLE
            } else {
                externalView.visibility = View.GONE
                externalDefView.visibility = View.GONE
            }
        }
    }

    fun bind(session: MXSession, store: IMXStore, wrapper: RoomSelectionItem, showCheckBox: Boolean, position: Int) {
        // If the store has no room for this summary, the row keeps only the summary's name, so
        // nothing of a room bound before stays.
        val room = store.getRoom(wrapper.summary.roomId) ?: run {
            name.text = getRoomDisplayName(wrapper.summary, session)
            number.text = ""
            avatar.setImageDrawable(null)
            checkBox.visibility = View.GONE
            itemView.setOnClickListener(null)
            return
        }
        ImageLoaders.roomAvatarLoader().load(itemView.context, session, room, wrapper.summary, avatar)

        name.text = RoomUtils.getRoomDisplayName(itemView.context, session, room)
        // The count is followed by the 人 suffix; three joined members give "3人".
        number.text = "${room.joinedMembers.size}人"

        checkBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        checkBox.isChecked = wrapper.isChecked

        // The first row has no divider above it.
        divider.visibility = if (position == 0) View.GONE else View.VISIBLE

        // Each branch sets the tag's visibility and returns its text. SHARE and PRIVATE show a
        // label, PUBLIC hides the tag, and any other type shows it only for a secret room that is
        // not federated.
        roomTypeView.text = when (room.getChannelType()){
            ChannelType.SHARE -> {
                roomTypeView.visibility = View.VISIBLE
                itemView.context.getString(R.string.fc_room_type_channel_share)
            }
            ChannelType.PRIVATE -> {
                roomTypeView.visibility = View.VISIBLE
                itemView.context.getString(R.string.fc_room_type_channel_private)
            }
            ChannelType.PUBLIC -> {
                roomTypeView.visibility = View.GONE
                ""
            }
            else -> {
                if (room.state.is_secret && !room.state.federate) {
                    roomTypeView.visibility = View.VISIBLE
                    SecurityWallReplace.replace("保密")
                } else {
                    roomTypeView.visibility = View.GONE
                    ""
                }
            }
        }
        // The direct flag comes from the summary's latest room state, not from the stored Room.
        updateExternalMark(wrapper.summary.latestRoomState.mRoomCreateContent.isDirect, room)
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // With UNSPECIFIED, the measure returns the tags' natural width. It must come after the
        // tag and mark visibility is set for this room.
        tagContainer.measure(measureSpec, measureSpec)
        val tagContainerWidth = tagContainer.measuredWidth
        // For example, with a 1080 px screen, 200 px of tags, density 3 (76 dp = 228 px) and a
        // visible checkbox (36 dp = 108 px), maxWidth is 544 px.
        name.maxWidth = screenWidth - tagContainerWidth - reservedWidth -
                if (checkBox.visibility == View.VISIBLE) itemView.context.dip(36) else 0

        // This replaces the name set above with the summary-based name for the current session.
        name.text = getRoomDisplayName(
            wrapper.summary, ServiceFactory.getInstance().sessionManager.currentSession!!
        )
        itemView.setOnClickListener {
            // In selection mode an unchecked row calls onRoomSelected and then toggles. A checked
            // row toggles only if canDeselectRoom returns true, so without a callback it stays
            // checked.
            if (checkBox.visibility == View.VISIBLE) {
                if (!checkBox.isChecked) {
                    callback?.onRoomSelected(wrapper.summary.roomId)
                } else {
                    if (callback?.canDeselectRoom(wrapper.summary.roomId) != true) {
                        return@setOnClickListener
                    }
                }
                checkBox.isChecked = !checkBox.isChecked
                // Storing the state in the item lets the next bind restore it at the isChecked
                // line above.
                wrapper.isChecked = checkBox.isChecked
            } else {
                callback?.onRoomClick(wrapper.summary.roomId)
            }
        }
    }

    /**
     * canDeselectRoom gates unchecking, onRoomSelected fires before a row is checked, and
     * onRoomClick fires only when the checkbox is hidden.
     */
    interface RoomSelectionListener {

        fun canDeselectRoom(roomId: String): Boolean

        fun onRoomSelected(roomId: String)

        fun onRoomClick(roomId: String)
    }
}
