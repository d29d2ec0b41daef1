package com.syvonix.finochat.repository.message

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.Signal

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

    /** Sends a message of any kind: its fields are the event's content. */
    fun send(message: Message) {
        val event = Event()
        event.type = Event.EVENT_TYPE_MESSAGE
        event.roomId = room.roomId
        event.sender = session.myUserId
        event.content = Gson().toJsonTree(message)
        room.sendEvent(event, SimpleApiCallback<Void>())
    }

    /** A text message; mentions mark the parts of body that name people ("@" signals). */
    fun sendTextMessage(body: String, mentions: List<Signal>) {
        val event = Event()
        event.type = Event.EVENT_TYPE_MESSAGE
        event.roomId = room.roomId
        event.sender = session.myUserId
        event.content = JsonObject().apply {
            addProperty("msgtype", "m.text")
            addProperty("body", body)
            if (mentions.isNotEmpty()) add("signals", Gson().toJsonTree(mentions))
        }
        room.sendEvent(event, SimpleApiCallback<Void>())
    }

    companion object {
        const val MSGTYPE_NOTICE = "m.notice"
    }
}
