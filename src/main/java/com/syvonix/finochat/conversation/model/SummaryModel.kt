/*
 * Pairs a RoomSummary with a name and a mutable favourite flag, passing 0.
 */
package com.syvonix.finochat.conversation.model

import org.matrix.androidsdk.data.RoomSummary

data class SummaryModel(
    val summary: RoomSummary,
    var isFavourite: Boolean = false,
    val name: String
) : BaseModel(0)
