@file:JvmName("RoomKinds")

package com.syvonix.finochat.repository.matrix

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.matrix.androidsdk.data.Room

/**
 * A room's topic: a JSON object carrying its notice, watermark flag, customer-service and bot
 * settings. A topic that isn't such an object is the notice alone.
 */
class RoomTopic(topic: String?) {
    val json: JsonObject = try {
        JsonParser.parseString(topic ?: "").takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: RuntimeException) {
        null
    } ?: JsonObject().apply { if (!topic.isNullOrEmpty()) addProperty("notice", topic) }

    val notice: String? get() = string("notice")
    val watermark: Boolean get() = json.get("watermark")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    val custService: CustService? get() = json.get("custService")?.takeIf { it.isJsonObject }?.let { Gson().fromJson(it, CustService::class.java) }
    val swanBotType: String? get() = string("swanBotType")

    private fun string(key: String): String? = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /** The topic with key set to value, the rest kept. */
    fun with(key: String, value: Any): String {
        val copy = json.deepCopy()
        when (value) {
            is Boolean -> copy.addProperty(key, value)
            else -> copy.addProperty(key, value.toString())
        }
        return copy.toString()
    }

    class CustService(val type: String?, val orderId: String?)
}

fun getRoomTopicProperty(room: Room): RoomTopic = RoomTopic(room.topic)

@JvmName("channelTypeOf")
fun getChannelType(room: Room): ChannelType = room.getChannelType()

/** What the room is called as a kind, before "详情", "名称", "公告"...: 频道, 聊天 (direct) or 群. */
fun Room.getRoomType(): String = when {
    state.isChannel -> "频道"
    state.mRoomCreateContent.isDirect -> "聊天"
    else -> "群"
}

@JvmName("roomTypeOf")
fun getRoomType(room: Room): String = room.getRoomType()

/** The title of the room's admin. */
fun Room.getAdminName(): String = if (state.isChannel) "频道主" else "群主"

/** The other person of a direct room ("" in other rooms: the "+" panel puts it in a map of strings). */
fun Room.getDirectUserId(): String = RoomUtils.getDirectChatUserId(state, dataHandler.userId) ?: ""
