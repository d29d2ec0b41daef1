package com.syvonix.finochat.repository.eventbus

/** A room's admin changed hands: its management screens close. */
class RoomManagementFinishEvent
