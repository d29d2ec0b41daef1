package com.syvonix.finochat.model.room

/** A group's settings as the app keeps them in the room's topic (named as in its power levels). */
data class GroupProperty(val type: Int, val invite: Int, val events_default: Int, val only_admin_can_at_all: Boolean,
                         val join_group_verify: Boolean, val share_to_WX: Boolean)
