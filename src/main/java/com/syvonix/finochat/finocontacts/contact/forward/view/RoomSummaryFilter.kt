/*
 * Selects room summaries so the adapter binds them as recent-room rows.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import org.matrix.androidsdk.data.RoomSummary

internal object RoomSummaryFilter : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is RoomSummary
    }
}
