package com.syvonix.finochat.repository.matrix

import android.content.Context
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.model.Event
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

    /** Admins hold power level 100. */
    @JvmStatic
    fun isAdmin(userId: String?, room: Room): Boolean = room.state.powerLevels.getUserPowerLevel(userId) >= 100

    /** The room's notice (its topic's text). */
    @JvmStatic
    fun getRoomTopic(room: Room): String? = RoomTopic(room.topic).notice

    @JvmStatic
    fun getLatestTopicEvent(room: Room): Event? = room.state.getStateEvent(Event.EVENT_TYPE_STATE_ROOM_TOPIC, "")

    /** The topic to set for a new notice, the topic's other settings kept. */
    @JvmStatic
    fun getRoomTopicToSet(room: Room, notice: String): String = RoomTopic(room.topic).with("notice", notice)

    @JvmStatic
    fun isWatermark(room: Room): Boolean = room.state.enable_watermark || RoomTopic(room.topic).watermark

    @JvmStatic
    fun setTopicWaterMark(room: Room, on: Boolean): String = RoomTopic(room.topic).with("watermark", on)

    /** Gives the room tag (replacing its current one); a null tag removes the current tag. */
    @JvmStatic
    fun updateRoomTag(session: MXSession, room: Room, tag: String?, callback: ApiCallback<Void>) {
        val current = room.accountData?.keys?.firstOrNull()
        when {
            tag == null && current == null -> callback.onSuccess(null)
            tag == null -> room.removeTag(current, callback)
            else -> {
                if (current != null && current != tag) room.removeTag(current, null)
                room.addTag(tag, callback)
            }
        }
    }
}
