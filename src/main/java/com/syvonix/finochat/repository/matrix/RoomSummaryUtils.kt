package com.syvonix.finochat.repository.matrix

import android.content.Context
import android.text.format.DateFormat
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.RoomMember

/** The session's room summaries as lists show them. */
object RoomSummaryUtils {

    /**
     * The rooms the session's user has joined (not those only invited to), favourites first, then
     * the others, latest activity first in each.
     */
    class RoomSummaries(private val session: MXSession) {
        val favouriteAndCommonSummaries: List<RoomSummary>
            get() {
                val summaries = session.dataHandler.store.summaries
                    .filter { it.latestRoomState.getMember(session.myUserId)?.membership == RoomMember.MEMBERSHIP_JOIN }
                    .sortedByDescending { it.latestReceivedEvent?.originServerTs ?: 0L }
                val (favourites, others) = summaries.partition { isFavourite(it) }
                return favourites + others
            }

        /** The same without archived rooms. */
        fun getFavouriteAndCommonSummariesNoneArchived(): List<RoomSummary> =
            favouriteAndCommonSummaries.filter { !it.latestRoomState.archive }

        private fun isFavourite(summary: RoomSummary) =
            session.dataHandler.getRoom(summary.roomId)?.accountData?.keys?.contains("m.favourite") == true
    }

    @JvmStatic
    fun loadRoomSummaries(session: MXSession) = RoomSummaries(session)

    @JvmStatic
    fun isDirectRoom(room: Room?, summary: RoomSummary): Boolean =
        (room?.state ?: summary.latestRoomState).mRoomCreateContent.isDirect

    @JvmStatic
    fun isDirectRoom(dataHandler: org.matrix.androidsdk.MXDataHandler, roomId: String): Boolean =
        dataHandler.getRoom(roomId)?.state?.mRoomCreateContent?.isDirect == true

    /** The other person of a direct room, or null. */
    @JvmStatic
    fun getOppositeFriendUserId(room: Room?, myUserId: String?): String? =
        if (room == null || myUserId == null) null else RoomUtils.getDirectChatUserId(room.state, myUserId)

    /** When the event was sent, as date and time. */
    @JvmStatic
    fun getFormattedTimestamp(context: Context, event: Event): String =
        DateFormat.format("yyyy-MM-dd HH:mm", event.originServerTs).toString()
}
