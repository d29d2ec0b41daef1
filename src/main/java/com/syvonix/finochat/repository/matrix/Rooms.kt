@file:JvmName("Rooms")

package com.syvonix.finochat.repository.matrix

import android.os.Handler
import android.os.Looper
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.model.RoomMember

/** What kind of channel a room is: none, public, private or shared with other servers. */
enum class ChannelType { SHARE, PRIVATE, PUBLIC, NONE }

fun Room.getChannelType(): ChannelType = when {
    !state.isChannel -> ChannelType.NONE
    state.join_rule == "public" -> ChannelType.PUBLIC
    state.federate -> ChannelType.SHARE
    else -> ChannelType.PRIVATE
}

/** Runs block on the main thread once the signed-in user has joined the room. */
fun Room.waitReady(block: () -> Unit) {
    val me = dataHandler.userId
    if (state.getMember(me)?.membership == RoomMember.MEMBERSHIP_JOIN) {
        Handler(Looper.getMainLooper()).post(block)
        return
    }
    addEventListener(object : MXEventListener() {
        override fun onJoinRoom(roomId: String) {
            removeEventListener(this)
            block()
        }
    })
}

/** The name a list shows for the summary's room. */
@JvmName("summaryDisplayName")
fun getRoomDisplayName(summary: RoomSummary, session: MXSession): String {
    val room = session.dataHandler.getRoom(summary.roomId) ?: return summary.roomId
    return RoomUtils.getRoomDisplayName(ServiceFactory.getInstance().sessionManager.applicationContext, session, room)
}

/** A direct room whose other person is among the signed-in user's friends. */
fun Room.isFriendsInDirectRoom(): Boolean =
    com.syvonix.finochat.repository.DbService.daoSession.friendDao.load(getDirectUserId()) != null

/** A customer-service room: its topic carries the service's fields. */
fun Room.isServiceRoom(): Boolean = roomTopicProperty.custService != null
