/*
 * Decides which external-contact badge a room row shows. It first hides both badges, then either
 * hands direct chats to the shared externalMark helper or, for group rooms, shows the default
 * badge only for federated rooms that are not channels.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view

import android.view.View
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark
import org.matrix.androidsdk.data.Room

class ExternalMarkUpdater(private val holder: RoomViewHolder) {

    fun update(dm: Boolean, room: Room) {
        // Both badges are reset first because holders are reused, so a previous row's badge would
        // otherwise stay visible.
        holder.externalView.visibility = View.GONE
        holder.externalDefView.visibility = View.GONE
        if (dm) {
            // For a direct chat, the other member's id is looked up from the room state against
            // the current session's own id, so a session must already exist here.
            val directChatUserId = RoomUtils.getDirectChatUserId(room.state, ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId)
            externalMark(holder.externalView, holder.externalDefView, directChatUserId)
        } else {
            // When this licence feature is on, group rows return early with both badges still
            // hidden.
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
                return
            }
            // Example: a federated group that is not a channel shows externalDefView; a federated
            // channel shows neither badge.
            if (room.state.federate && !room.state.isChannel) {
                holder.externalView.visibility = View.GONE
                holder.externalDefView.visibility = View.VISIBLE
            } else {
                holder.externalView.visibility = View.GONE
                holder.externalDefView.visibility = View.GONE
            }
        }
    }
}
