package com.syvonix.finochat.repository.matrix

import android.content.Context
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.rest.model.RoomMember

/**
 * What the app shows of rooms: their names and their members' names.
 */
object RoomUtils {

    /** The room's name; without one, the other person of a direct room, else the members' names. */
    @JvmStatic
    @JvmOverloads
    fun getRoomDisplayName(context: Context, session: MXSession, room: Room, maxNames: Int = 3): String {
        val state = room.state
        if (!state.name.isNullOrBlank()) {
            return state.name
        }
        val others = state.members.filter { it.userId != session.myUserId && it.membership != RoomMember.MEMBERSHIP_LEAVE }
        if (others.isEmpty()) {
            return getUserDisplayName(session.myUserId, state) ?: room.roomId
        }
        return others.take(maxNames).joinToString("、") { it.name }
    }

    /** The other person of a direct room, or null for any other room. */
    @JvmStatic
    fun getDirectChatUserId(state: RoomState, myUserId: String): String? =
        if (state.mRoomCreateContent.isDirect) state.members.firstOrNull { it.userId != myUserId }?.userId else null

    @JvmStatic
    fun getUserDisplayName(userId: String?, state: RoomState?): String? =
        userId?.let { state?.getMemberName(it) ?: it }

    /** The room's topic with the group's properties set in it, to be set as the new topic. */
    @JvmStatic
    fun updateGroupPropertyInTopic(room: Room, property: com.syvonix.finochat.model.room.GroupProperty): String =
        RoomTopic(room.topic).json.apply { add("groupProperty", com.google.gson.Gson().toJsonTree(property)) }.toString()
}
