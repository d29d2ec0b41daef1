package com.syvonix.finochatmessage.room.model

import org.matrix.androidsdk.data.RoomSummary

/** A room offered for picking, and whether it is picked. */
class RoomSelectionItem(val summary: RoomSummary, var isChecked: Boolean = false)
