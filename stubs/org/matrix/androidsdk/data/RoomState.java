/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.PowerLevels;
import org.matrix.androidsdk.rest.model.RoomMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A room's state at one moment, made from its state events in order. */
public class RoomState {
    public static final String HISTORY_VISIBILITY_SHARED = "shared";
    public static final String HISTORY_VISIBILITY_INVITED = "invited";
    public static final String HISTORY_VISIBILITY_JOINED = "joined";

    public static class RoomCreateContent {
        public String creator;
        public boolean isDirect;
    }

    private final String roomId;
    public String name;
    public String topic;
    public String avatar_url;
    public boolean archive;
    public boolean enable_favorite;
    public boolean enable_forward;
    public boolean enable_snapshot;
    public boolean enable_watermark;
    public boolean federate;
    public boolean is_direct;
    public boolean is_secret;
    public boolean channel;
    public String join_rule;
    public RoomCreateContent mRoomCreateContent = new RoomCreateContent();
    private String historyVisibility = HISTORY_VISIBILITY_SHARED;
    private PowerLevels powerLevels = new PowerLevels();
    private final Map<String, RoomMember> members = new LinkedHashMap<>();
    private final Map<String, Event> stateEvents = new LinkedHashMap<>();

    public RoomState(String roomId) {
        this.roomId = roomId;
    }

    /** Takes in one state event. */
    public void apply(Event event) {
        stateEvents.put(event.type + "|" + event.stateKey, event);
        JsonObject content = event.getContentAsJsonObject();
        switch (event.type) {
            case Event.EVENT_TYPE_STATE_ROOM_CREATE:
                mRoomCreateContent.creator = string(content, "creator");
                mRoomCreateContent.isDirect = content.has("is_direct") && content.get("is_direct").getAsBoolean();
                break;
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
                name = string(content, "name");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
                topic = string(content, "topic");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_AVATAR:
                avatar_url = string(content, "url");
                break;
            case Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY:
                historyVisibility = string(content, "history_visibility");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS:
                powerLevels = new Gson().fromJson(content, PowerLevels.class);
                break;
            case "m.room.join_rules":
                join_rule = string(content, "join_rule");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER:
                RoomMember member = new RoomMember(event.stateKey);
                member.membership = string(content, "membership");
                member.displayname = string(content, "displayname");
                member.avatarUrl = string(content, "avatar_url");
                members.put(event.stateKey, member);
                break;
            default:
                break;
        }
        // Room flags may come with any state event that carries them (m.room.create, m.room.archive...).
        archive = flag(content, "archive", archive);
        enable_favorite = flag(content, "enable_favorite", enable_favorite);
        enable_forward = flag(content, "enable_forward", enable_forward);
        enable_snapshot = flag(content, "enable_snapshot", enable_snapshot);
        enable_watermark = flag(content, "enable_watermark", enable_watermark);
        federate = flag(content, "federate", federate);
        is_direct = flag(content, "is_direct", is_direct);
        is_secret = flag(content, "is_secret", is_secret);
        channel = flag(content, "channel", channel);
    }

    private static String string(JsonObject content, String key) {
        return content.has(key) && !content.get(key).isJsonNull() ? content.get(key).getAsString() : null;
    }

    private static boolean flag(JsonObject content, String key, boolean current) {
        return content.has(key) ? content.get(key).getAsBoolean() : current;
    }

    public String getRoomId() { return roomId; }
    public boolean isChannel() { return channel; }
    public String getHistoryVisibility() { return historyVisibility; }
    public PowerLevels getPowerLevels() { return powerLevels; }
    public void setPowerLevels(PowerLevels powerLevels) { this.powerLevels = powerLevels; }
    public RoomMember getMember(String userId) { return members.get(userId); }

    public String getMemberName(String userId) {
        RoomMember member = members.get(userId);
        return member != null ? member.getName() : userId;
    }

    public Collection<RoomMember> getMembers() {
        return new ArrayList<>(members.values());
    }

    /** The state event of this type and key, or null. */
    public Event getStateEvent(String type, String stateKey) {
        return stateEvents.get(type + "|" + stateKey);
    }
}
