package com.syvonix.finochat.repository.matrix

import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.RoomMember
import org.matrix.androidsdk.rest.model.message.Message

/** Whether the message carries [flag] among its flags. */
fun hasFlag(message: Message, flag: Int): Boolean = message.flags and flag == flag

/** Text-like messages: text, notice, emote and alert. */
fun isTextMessage(message: Message): Boolean =
    message.msgtype == "m.text" || message.msgtype == "m.notice" || message.msgtype == "m.emote" || message.msgtype == "m.alert"

/** The megolm session id of an encrypted event, or null. */
fun Event.getSessionId(): String? {
    val content = contentAsJsonObject
    return if (content.has("session_id")) content.get("session_id").asString else null
}

/** Whether the signed-in user is a member of the room (joined or invited), so may open it. */
fun MXSession?.canEnterRoom(roomId: String?): Boolean {
    if (this == null || roomId == null) return false
    val room = dataHandler?.getRoom(roomId) ?: return false
    val me = room.state.getMember(myUserId) ?: return false
    return me.membership == RoomMember.MEMBERSHIP_JOIN || me.membership == RoomMember.MEMBERSHIP_INVITE
}
