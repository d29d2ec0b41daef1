/*
 * Loads the current session's room summaries and returns the favourite and common ones that are
 * not archived. The forward screen runs it on an I/O thread, and it needs a logged-in session.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.data.RoomSummary
import java.util.concurrent.Callable

internal object FavouriteRoomsCallable : Callable<List<RoomSummary>> {
    override fun call(): List<RoomSummary> {
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val recentsDataSource = RoomSummaryUtils.loadRoomSummaries(session)
        return recentsDataSource.getFavouriteAndCommonSummariesNoneArchived()
    }
}
