/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One event of a room's timeline: a message, or a change of the room's state. */
public class Event {
    public static final String EVENT_TYPE_MESSAGE = "m.room.message";
    public static final String EVENT_TYPE_MESSAGE_ENCRYPTION = "m.room.encryption";
    public static final String EVENT_TYPE_STATE_ROOM_CREATE = "m.room.create";
    public static final String EVENT_TYPE_STATE_ROOM_MEMBER = "m.room.member";
    public static final String EVENT_TYPE_STATE_ROOM_NAME = "m.room.name";
    public static final String EVENT_TYPE_STATE_ROOM_TOPIC = "m.room.topic";
    public static final String EVENT_TYPE_STATE_ROOM_AVATAR = "m.room.avatar";
    public static final String EVENT_TYPE_STATE_ROOM_POWER_LEVELS = "m.room.power_levels";
    public static final String EVENT_TYPE_STATE_HISTORY_VISIBILITY = "m.room.history_visibility";

    public enum SentState { SENDING, SENT, UNDELIVERED }

    public String type;
    public JsonElement content;
    public String sender;
    public String eventId;
    public String roomId;
    public String stateKey;
    public long originServerTs;
    public SentState mSentState = SentState.SENT;

    public String getType() { return type; }
    public String getEventId() { return eventId; }
    public String getRoomId() { return roomId; }
    public String getSender() { return sender; }
    public String getStateKey() { return stateKey; }
    public long getOriginServerTs() { return originServerTs; }
    public JsonElement getContent() { return content; }

    public JsonObject getContentAsJsonObject() {
        return content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
    }

    public boolean isSending() { return mSentState == SentState.SENDING; }
    public boolean isSent() { return mSentState == SentState.SENT; }
    public boolean isUndelivered() { return mSentState == SentState.UNDELIVERED; }
    public boolean canBeResent() { return mSentState == SentState.UNDELIVERED; }

    public org.matrix.androidsdk.crypto.MXCryptoError mCryptoError;

    /** Why this event could not be decrypted, or null. */
    public org.matrix.androidsdk.crypto.MXCryptoError getCryptoError() { return mCryptoError; }

    /** Whether this own event's media is still on its way to the server. */
    public boolean isUploadingMedias(org.matrix.androidsdk.db.MXMediasCache cache) {
        JsonObject content = getContentAsJsonObject();
        return isSending() && content.has("url") && cache.getStatsForUploadId(content.get("url").getAsString()) != null;
    }
}
