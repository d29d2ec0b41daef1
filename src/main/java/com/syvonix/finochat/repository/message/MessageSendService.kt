package com.syvonix.finochat.repository.message

import com.google.gson.JsonObject
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event

/** Sends messages into a room as the session's user. */
class MessageSendService(val session: MXSession, val room: Room) {

    /** A notice: a message the room shows as a line of its own (calls, joins...). */
    fun sendRoomNotice(content: String) {
        val event = Event()
        event.type = Event.EVENT_TYPE_MESSAGE
        event.roomId = room.roomId
        event.sender = session.myUserId
        event.content = JsonObject().apply {
            addProperty("msgtype", MSGTYPE_NOTICE)
            addProperty("body", content)
        }
        room.sendEvent(event, SimpleApiCallback<Void>())
    }

    companion object {
        const val MSGTYPE_NOTICE = "m.notice"
    }
}
