package com.syvonix.finochat.repository.matrix

import org.matrix.androidsdk.data.Room

/** The room's topic settings (RoomTopic in RoomKinds.kt). */
val Room.roomTopicProperty: RoomTopic
    get() = RoomTopic(topic)
