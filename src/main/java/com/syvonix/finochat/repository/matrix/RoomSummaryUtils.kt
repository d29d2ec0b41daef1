package com.syvonix.finochat.repository.matrix

import org.matrix.androidsdk.data.Room

/** Helpers about rooms as the conversation rows show them. */
object RoomSummaryUtils {
    /** The other member of a direct room (the first member who isn't me), or "". */
    @JvmStatic
    fun getOppositeFriendUserId(room: Room, myUserId: String): String =
        room.state.members.firstOrNull { it.userId != myUserId }?.userId ?: ""
}
