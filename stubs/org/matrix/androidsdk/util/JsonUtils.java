/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.rest.model.EventContent;

/** Reads events' JSON contents. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** A state event's content (membership, display name...), or null for no content. */
    public static EventContent toEventContent(JsonElement json) {
        return json == null || json.isJsonNull() ? null : GSON.fromJson(json, EventContent.class);
    }

    /** A message content's msgtype, or null. */
    public static String getMessageMsgType(JsonObject content) {
        return content != null && content.has("msgtype") && !content.get("msgtype").isJsonNull()
                ? content.get("msgtype").getAsString() : null;
    }
}
