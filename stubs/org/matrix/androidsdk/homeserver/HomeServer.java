/*
 * Part of the chat SDK stand-in: the chat server's part, kept in this process. Rooms, members,
 * state, power levels, timelines and read receipts live here in memory, seeded from seed.json;
 * every change is an event that the sessions of the rooms' members hear about.
 */
package org.matrix.androidsdk.homeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.MatrixError;
import org.matrix.androidsdk.rest.model.RoomMember;
import org.matrix.androidsdk.rest.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Seed;

public final class HomeServer {
    /** Hears every event the server accepts, on the thread that made the change. */
    public interface Listener {
        void onEvent(Event event);
    }

    /** A change the server refuses, with the chat server's error. */
    public static final class Refused extends Exception {
        public final MatrixError error;

        Refused(String errcode, String message) {
            super(message);
            error = new MatrixError(errcode, message);
        }
    }

    private static final class RoomData {
        final List<Event> timeline = new ArrayList<>();
        final Map<String, String> receipts = new HashMap<>();
        final Map<String, List<String>> tags = new HashMap<>();
    }

    private static HomeServer instance;

    private final String domain;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, RoomData> rooms = new LinkedHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long clock;
    private int counter;

    public static synchronized HomeServer get() {
        if (instance == null) {
            instance = new HomeServer(Seed.load());
        }
        return instance;
    }

    /** Starts the server again from the seed, as a new deployment would. */
    public static synchronized void reset() {
        instance = null;
    }

    private HomeServer(JsonObject seed) {
        domain = seed.get("domain").getAsString();
        clock = System.currentTimeMillis() - 24 * 3600 * 1000L;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject seeded = element.getAsJsonObject();
            User user = new User();
            user.user_id = userId(seeded.get("id").getAsString());
            user.displayname = seeded.get("displayName").getAsString();
            users.put(user.user_id, user);
        }
        if (seed.has("rooms")) {
            for (JsonElement element : seed.getAsJsonArray("rooms")) {
                seedRoom(element.getAsJsonObject());
            }
        }
    }

    /** A seed user's chat id; ids already in chat form (another server's users) stay. */
    public String userId(String localpart) {
        return localpart.startsWith("@") ? localpart : "@" + localpart + ":" + domain;
    }

    private void seedRoom(JsonObject seeded) {
        String roomId = seeded.get("id").getAsString();
        String creator = userId(seeded.get("creator").getAsString());
        JsonObject create = new JsonObject();
        create.addProperty("creator", creator);
        create.addProperty("is_direct", seeded.has("direct") && seeded.get("direct").getAsBoolean());
        create.addProperty("channel", seeded.has("channel") && seeded.get("channel").getAsBoolean());
        List<String> members = new ArrayList<>();
        for (JsonElement member : seeded.getAsJsonArray("members")) {
            members.add(userId(member.getAsString()));
        }
        String name = seeded.has("name") ? seeded.get("name").getAsString() : null;
        rooms.put(roomId, new RoomData());
        setUp(roomId, creator, create, name, members, true);
        if (seeded.has("messages")) {
            for (JsonElement message : seeded.getAsJsonArray("messages")) {
                if (message.isJsonObject()) { // {"sender": .., "content": {..}}: any kind of message
                    JsonObject object = message.getAsJsonObject();
                    append(roomId, userId(object.get("sender").getAsString()), Event.EVENT_TYPE_MESSAGE, null, object.getAsJsonObject("content"));
                    continue;
                }
                JsonArray pair = message.getAsJsonArray();
                JsonObject content = new JsonObject();
                content.addProperty("msgtype", "m.text");
                content.addProperty("body", pair.get(1).getAsString());
                append(roomId, userId(pair.get(0).getAsString()), Event.EVENT_TYPE_MESSAGE, null, content);
            }
        }
    }

    /** The first state of a new room: creation, its creator as admin, name, and its members. */
    private void setUp(String roomId, String creator, JsonObject create, String name, List<String> members, boolean joined) {
        append(roomId, creator, Event.EVENT_TYPE_STATE_ROOM_CREATE, "", create);
        append(roomId, creator, Event.EVENT_TYPE_STATE_ROOM_MEMBER, creator, membership(creator, RoomMember.MEMBERSHIP_JOIN));
        JsonObject power = new JsonObject();
        JsonObject levels = new JsonObject();
        levels.addProperty(creator, 100);
        power.add("users", levels);
        append(roomId, creator, Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS, "", power);
        if (name != null) {
            JsonObject content = new JsonObject();
            content.addProperty("name", name);
            append(roomId, creator, Event.EVENT_TYPE_STATE_ROOM_NAME, "", content);
        }
        for (String member : members) {
            if (!member.equals(creator)) {
                append(roomId, creator, Event.EVENT_TYPE_STATE_ROOM_MEMBER, member,
                        membership(member, joined ? RoomMember.MEMBERSHIP_JOIN : RoomMember.MEMBERSHIP_INVITE));
            }
        }
    }

    private JsonObject membership(String userId, String membership) {
        JsonObject content = new JsonObject();
        content.addProperty("membership", membership);
        User user = users.get(userId);
        if (user != null) {
            content.addProperty("displayname", user.displayname);
        }
        return content;
    }

    private Event append(String roomId, String sender, String type, String stateKey, JsonObject content) {
        Event event = new Event();
        event.roomId = roomId;
        event.sender = sender;
        event.type = type;
        event.stateKey = stateKey;
        event.content = content;
        event.eventId = "$" + (++counter) + ":" + domain;
        clock = Math.max(clock + 1000, System.currentTimeMillis());
        event.originServerTs = clock;
        rooms.get(roomId).timeline.add(event);
        return event;
    }

    private void announce(Event event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized User user(String userId) {
        return users.get(userId);
    }

    public synchronized boolean hasRoom(String roomId) {
        return rooms.containsKey(roomId);
    }

    /** The rooms the user has joined or is invited to, oldest first. */
    public synchronized List<String> roomsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (String roomId : rooms.keySet()) {
            RoomMember member = state(roomId).getMember(userId);
            if (member != null && (RoomMember.MEMBERSHIP_JOIN.equals(member.membership)
                    || RoomMember.MEMBERSHIP_INVITE.equals(member.membership))) {
                ids.add(roomId);
            }
        }
        return ids;
    }

    /** The room's state now, from its state events in order. */
    public synchronized RoomState state(String roomId) {
        RoomState state = new RoomState(roomId);
        RoomData room = rooms.get(roomId);
        if (room != null) {
            for (Event event : room.timeline) {
                if (event.stateKey != null) {
                    state.apply(event);
                }
            }
        }
        return state;
    }

    /** Changes whenever the room gets an event, so a client knows when its copy of the state is old. */
    public synchronized int version(String roomId) {
        RoomData room = rooms.get(roomId);
        return room != null ? room.timeline.size() : -1;
    }

    public synchronized List<Event> timeline(String roomId) {
        RoomData room = rooms.get(roomId);
        return room != null ? new ArrayList<>(room.timeline) : new ArrayList<>();
    }

    /**
     * Sends an event into a room as sender. A state event (stateKey not null) needs the room's
     * state level, or for a member event the invite or kick level; a message needs a joined sender.
     */
    public Event send(String roomId, String sender, String type, String stateKey, JsonObject content) throws Refused {
        Event event;
        synchronized (this) {
            if (!rooms.containsKey(roomId)) {
                throw new Refused(MatrixError.NOT_FOUND, "Unknown room " + roomId);
            }
            RoomState state = state(roomId);
            RoomMember me = state.getMember(sender);
            boolean joined = me != null && RoomMember.MEMBERSHIP_JOIN.equals(me.membership);
            String membership = content.has("membership") ? content.get("membership").getAsString() : null;
            // Unlike the Matrix spec, a user who is not joined can't join a public room here,
            // because the join rule is never read. The only change such a user may make to their
            // own member event is to leave, or any change at all while an invite to them is
            // pending.
            boolean selfJoin = Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(type) && sender.equals(stateKey)
                    && (RoomMember.MEMBERSHIP_LEAVE.equals(membership) || me != null && RoomMember.MEMBERSHIP_INVITE.equals(me.membership));
            if (!joined && !selfJoin) {
                throw new Refused(MatrixError.FORBIDDEN, sender + " is not in the room");
            }
            int level = state.getPowerLevels().getUserPowerLevel(sender);
            if (stateKey != null && !selfJoin) {
                int needed = state.getPowerLevels().state_default;
                needed = state.getPowerLevels().events.getOrDefault(type, needed);
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(type)) {
                    // Every membership other than invite that a sender sets on someone else,
                    // including a ban, is checked against the kick level here. The Matrix spec
                    // checks a ban against the ban level.
                    needed = RoomMember.MEMBERSHIP_INVITE.equals(membership) ? state.getPowerLevels().invite : state.getPowerLevels().kick;
                }
                // The only check here is the level needed for the event type. Unlike the spec's
                // rules for m.room.power_levels, nothing stops a sender from granting a level
                // above their own or from changing users whose level is at or above theirs.
                if (level < needed) {
                    throw new Refused(MatrixError.FORBIDDEN, sender + " may not change " + type);
                }
            } else if (stateKey == null && level < state.getPowerLevels().events_default) {
                throw new Refused(MatrixError.FORBIDDEN, sender + " may not send here");
            }
            if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(type) && !content.has("displayname") && users.containsKey(stateKey)) {
                content.addProperty("displayname", users.get(stateKey).displayname);
            }
            event = append(roomId, sender, type, stateKey, content);
            if (stateKey == null) {
                rooms.get(roomId).receipts.put(sender, event.eventId);
            }
        }
        announce(event);
        return event;
    }

    /** Creates a room with creator as its admin; the invitees are invited. Returns its id. */
    public String createRoom(String creator, String name, boolean isDirect, List<String> invitees, JsonObject createContent) {
        String roomId;
        List<Event> created;
        synchronized (this) {
            roomId = "!" + (++counter) + ":" + domain;
            rooms.put(roomId, new RoomData());
            JsonObject create = createContent != null ? createContent.deepCopy() : new JsonObject();
            create.addProperty("creator", creator);
            create.addProperty("is_direct", isDirect);
            setUp(roomId, creator, create, name, invitees, false);
            created = new ArrayList<>(rooms.get(roomId).timeline);
        }
        for (Event event : created) {
            announce(event);
        }
        return roomId;
    }

    public void setReceipt(String roomId, String userId, String eventId) {
        Event event = new Event();
        synchronized (this) {
            rooms.get(roomId).receipts.put(userId, eventId);
        }
        event.type = "m.receipt";
        event.roomId = roomId;
        event.sender = userId;
        event.eventId = eventId;
        announce(event);
    }

    public synchronized String receipt(String roomId, String userId) {
        return rooms.get(roomId).receipts.get(userId);
    }

    /** The users whose read receipt is at this event or later. */
    public synchronized List<String> readers(String roomId, String eventId) {
        RoomData room = rooms.get(roomId);
        List<String> readers = new ArrayList<>();
        int index = indexOf(room, eventId);
        for (Map.Entry<String, String> receipt : room.receipts.entrySet()) {
            if (index >= 0 && indexOf(room, receipt.getValue()) >= index) {
                readers.add(receipt.getKey());
            }
        }
        return readers;
    }

    private static int indexOf(RoomData room, String eventId) {
        for (int i = 0; i < room.timeline.size(); i++) {
            if (room.timeline.get(i).eventId.equals(eventId)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized List<String> tags(String roomId, String userId) {
        List<String> tags = rooms.get(roomId).tags.get(userId);
        return tags != null ? new ArrayList<>(tags) : new ArrayList<>();
    }

    public void setTags(String roomId, String userId, List<String> tags) {
        synchronized (this) {
            rooms.get(roomId).tags.put(userId, new ArrayList<>(tags));
        }
        Event event = new Event();
        event.type = "m.tag";
        event.roomId = roomId;
        event.sender = userId;
        announce(event);
    }

    /** Push rules: the rooms each user hears only mentions of. */
    private final Map<String, java.util.Set<String>> mentionsOnly = new HashMap<>();

    public synchronized boolean isMentionsOnly(String userId, String roomId) {
        return mentionsOnly.getOrDefault(userId, java.util.Collections.emptySet()).contains(roomId);
    }

    public synchronized void setMentionsOnly(String userId, String roomId, boolean on) {
        java.util.Set<String> rooms = mentionsOnly.computeIfAbsent(userId, u -> new java.util.HashSet<>());
        if (on) rooms.add(roomId); else rooms.remove(roomId);
    }

    private final Map<String, byte[]> media = new HashMap<>();

    /** The content repository: the bytes at an mxc:// address (uploaded, or seeded under "media"), or null. */
    public synchronized byte[] media(String url) {
        if (!media.containsKey(url)) {
            JsonObject seeded = Seed.load().getAsJsonObject("media");
            if (seeded != null && seeded.has(url)) {
                media.put(url, java.util.Base64.getDecoder().decode(seeded.getAsJsonObject(url).get("base64").getAsString()));
            }
        }
        return media.get(url);
    }

    /** Stores uploaded bytes; returns their mxc:// address. */
    public synchronized String upload(byte[] bytes) {
        String url = "mxc://" + domain + "/" + (++counter);
        media.put(url, bytes);
        return url;
    }
}
