/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.matrix.androidsdk.MXDataHandler;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.listeners.MXEventListener;
import org.matrix.androidsdk.rest.callback.ApiCallback;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.RoomMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A room as the signed-in user sees it; every change goes to the chat server. */
public class Room {
    private final MXDataHandler dataHandler;
    private final String roomId;

    public Room(MXDataHandler dataHandler, String roomId) {
        this.dataHandler = dataHandler;
        this.roomId = roomId;
    }

    public String getRoomId() { return roomId; }
    public MXDataHandler getDataHandler() { return dataHandler; }
    private RoomState state;
    private int stateVersion = -1;

    /**
     * The room's state, as the SDK keeps it: the same object (with any change made to it here)
     * until the server's state moves on, or refuses a change.
     */
    public synchronized RoomState getState() {
        int version = HomeServer.get().version(roomId);
        if (state == null || version != stateVersion) {
            state = HomeServer.get().state(roomId);
            stateVersion = version;
        }
        return state;
    }
    public String getTopic() { return getState().topic; }

    public boolean isEncrypted() {
        return getState().getStateEvent(Event.EVENT_TYPE_MESSAGE_ENCRYPTION, "") != null;
    }

    public boolean isInvited() {
        RoomMember me = getState().getMember(dataHandler.getUserId());
        return me != null && RoomMember.MEMBERSHIP_INVITE.equals(me.membership);
    }

    public RoomAccountData getAccountData() {
        return new RoomAccountData(HomeServer.get().tags(roomId, dataHandler.getUserId()));
    }

    private Collection<RoomMember> members(String... memberships) {
        List<RoomMember> found = new ArrayList<>();
        for (RoomMember member : getState().getMembers()) {
            for (String membership : memberships) {
                if (membership.equals(member.membership)) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    public Collection<RoomMember> getMembers() { return getState().getMembers(); }
    public Collection<RoomMember> getJoinedMembers() { return members(RoomMember.MEMBERSHIP_JOIN); }
    public Collection<RoomMember> getActiveMembers() { return members(RoomMember.MEMBERSHIP_JOIN, RoomMember.MEMBERSHIP_INVITE); }

    public void addEventListener(MXEventListener listener) { dataHandler.addRoomListener(roomId, listener); }
    public void removeEventListener(MXEventListener listener) { dataHandler.removeListener(listener); }

    /** The room's events, oldest first. */
    public List<Event> getTimelineEvents() { return HomeServer.get().timeline(roomId); }

    interface Change {
        void run() throws HomeServer.Refused;
    }

    /** Makes the change on the server and answers on the main thread, as the SDK does. */
    static void change(ApiCallback<Void> callback, Change change) {
        Handler main = new Handler(Looper.getMainLooper());
        // The change runs on the caller's thread and finishes before this returns, unlike the SDK,
        // whose room requests go over the network in the background; only the callback is posted
        // to the main thread.
        try {
            change.run();
            if (callback != null) {
                main.post(() -> callback.onSuccess(null));
            }
        } catch (HomeServer.Refused refused) {
            if (callback != null) {
                main.post(() -> callback.onMatrixError(refused.error));
            }
        }
    }

    private void state(String type, String stateKey, JsonObject content, ApiCallback<Void> callback) {
        change(callback, () -> {
            try {
                HomeServer.get().send(roomId, dataHandler.getUserId(), type, stateKey, content);
            } catch (HomeServer.Refused refused) {
                synchronized (this) {
                    state = null; // a local change the server refused is dropped
                }
                throw refused;
            }
        });
    }

    private static JsonObject content(String key, String value) {
        JsonObject content = new JsonObject();
        content.addProperty(key, value);
        return content;
    }

    public void invite(List<String> userIds, ApiCallback<Void> callback) {
        change(callback, () -> {
            for (String userId : userIds) {
                HomeServer.get().send(roomId, dataHandler.getUserId(), Event.EVENT_TYPE_STATE_ROOM_MEMBER, userId,
                        content("membership", RoomMember.MEMBERSHIP_INVITE));
            }
        });
    }

    public void join(ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_MEMBER, dataHandler.getUserId(), content("membership", RoomMember.MEMBERSHIP_JOIN), callback);
    }

    public void kick(String userId, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_MEMBER, userId, content("membership", RoomMember.MEMBERSHIP_LEAVE), callback);
    }

    public void leave(ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_MEMBER, dataHandler.getUserId(), content("membership", RoomMember.MEMBERSHIP_LEAVE), callback);
    }

    public void updateName(String name, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_NAME, "", content("name", name), callback);
    }

    public void updateTopic(String topic, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_TOPIC, "", content("topic", topic), callback);
    }

    public void updateAvatarUrl(String url, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_ROOM_AVATAR, "", content("url", url), callback);
    }

    public void updateHistoryVisibility(String visibility, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY, "", content("history_visibility", visibility), callback);
    }

    public void enableEncryptionWithAlgorithm(String algorithm, ApiCallback<Void> callback) {
        state(Event.EVENT_TYPE_MESSAGE_ENCRYPTION, "", content("algorithm", algorithm), callback);
    }

    /** Sets userId's power level and sends the state's power levels; a null userId sends them as they are. */
    public void updateUserPowerLevels(String userId, int level, ApiCallback<Void> callback) {
        JsonObject levels = new com.google.gson.Gson().toJsonTree(getState().getPowerLevels()).getAsJsonObject();
        if (userId != null) {
            levels.getAsJsonObject("users").addProperty(userId, level);
        }
        state(Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS, "", levels, callback);
    }

    /** Sends a message event of this room; the callback hears when the server has it. */
    public void sendEvent(Event event, ApiCallback<Void> callback) {
        event.mSentState = Event.SentState.SENDING;
        change(callback, () -> {
            try {
                Event sent = HomeServer.get().send(roomId, dataHandler.getUserId(), event.type, null, event.getContentAsJsonObject());
                event.eventId = sent.eventId;
                event.originServerTs = sent.originServerTs;
                event.mSentState = Event.SentState.SENT;
            } catch (HomeServer.Refused refused) {
                event.mSentState = Event.SentState.UNDELIVERED;
                throw refused;
            }
        });
    }

    /** Marks everything up to the latest event as read. */
    public boolean sendReadReceipt() {
        List<Event> timeline = getTimelineEvents();
        if (timeline.isEmpty()) {
            return false;
        }
        HomeServer.get().setReceipt(roomId, dataHandler.getUserId(), timeline.get(timeline.size() - 1).eventId);
        return true;
    }

    public void addTag(String tag, ApiCallback<Void> callback) {
        List<String> tags = HomeServer.get().tags(roomId, dataHandler.getUserId());
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        HomeServer.get().setTags(roomId, dataHandler.getUserId(), tags);
        // The tags are already stored when this runs with an empty change, so the callback always
        // hears success, whereas the SDK reports a failed tag request through the callback.
        change(callback, () -> { });
    }

    public void removeTag(String tag, ApiCallback<Void> callback) {
        List<String> tags = HomeServer.get().tags(roomId, dataHandler.getUserId());
        tags.remove(tag);
        HomeServer.get().setTags(roomId, dataHandler.getUserId(), tags);
        change(callback, () -> { });
    }
}
