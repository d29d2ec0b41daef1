package com.syvonix.finochat.repository.matrix

import org.matrix.androidsdk.data.Room

/** What the app reads from rooms for their summaries. */
object RoomSummaryUtils {

    /** The other joined member of a room of two, or null. */
    @JvmStatic
    fun getOppositeFriendUserId(room: Room?, myUserId: String?): String? {
        val joined = room?.joinedMembers ?: return null
        return if (joined.size == 2) joined.firstOrNull { it.userId != myUserId }?.userId else null
    }
}
