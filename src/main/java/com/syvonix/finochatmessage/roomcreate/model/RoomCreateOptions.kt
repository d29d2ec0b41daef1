package com.syvonix.finochatmessage.roomcreate.model

/** The options sent with a new group: its kind (1: group) and whether it is a secret group. */
data class RoomCreateOptions(val type: Int, val is_secret: Boolean)
