package com.syvonix.finochat.repository.matrix

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.matrix.androidsdk.data.Room

/**
 * A room's topic. The app keeps a JSON object there (customer-service fields, the bot serving the
 * room, the group's properties); a topic that is plain text is taken as {"notice": text}.
 */
class RoomTopic(topic: String?) {
    class CustService(val type: String?, val orderId: String?)

    val json: JsonObject = parse(topic)
    val custService: CustService? = json.get("custService")?.takeIf { it.isJsonObject }?.let { Gson().fromJson(it, CustService::class.java) }
    val swanBotType: String? = json.get("swanBotType")?.takeIf { it.isJsonPrimitive }?.asString

    private companion object {
        fun parse(topic: String?): JsonObject {
            if (topic.isNullOrBlank()) return JsonObject()
            val parsed = runCatching { JsonParser.parseString(topic) }.getOrNull()
            return if (parsed != null && parsed.isJsonObject) parsed.asJsonObject else JsonObject().apply { addProperty("notice", topic) }
        }
    }
}

val Room.roomTopicProperty: RoomTopic
    get() = RoomTopic(topic)
