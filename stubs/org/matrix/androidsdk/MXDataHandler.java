/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk;

import android.os.Handler;
import android.os.Looper;

import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.data.RoomSummary;
import org.matrix.androidsdk.data.store.IMXStore;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.listeners.MXEventListener;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.ReceiptData;
import org.matrix.androidsdk.rest.model.RoomMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A session's view of the chat server: its rooms, and the events it hears, on the main thread. */
public class MXDataHandler implements HomeServer.Listener {
    private final String userId;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Each listener with the room it listens to, or "" for all the session's rooms. */
    private final Map<MXEventListener, String> listeners = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private boolean alive = true;

    public MXDataHandler(String userId) {
        this.userId = userId;
        HomeServer.get().addListener(this);
    }

    public String getUserId() { return userId; }

    private org.matrix.androidsdk.util.BingRulesManager bingRulesManager;

    public synchronized org.matrix.androidsdk.util.BingRulesManager getBingRulesManager() {
        if (bingRulesManager == null) {
            bingRulesManager = new org.matrix.androidsdk.util.BingRulesManager(userId);
        }
        return bingRulesManager;
    }
    public IMXStore getStore() { return store; }
    /**
     * Always true in this stub, where the SDK returns false until its first sync with the server
     * has finished.
     */
    public boolean isInitialSyncComplete() { return true; }

    public Room getRoom(String roomId) {
        return getRoom(roomId, false);
    }

    /**
     * This stub ignores create: a room the server doesn't know gives null, whereas the SDK makes
     * and keeps a new Room for the id when create is true.
     */
    public Room getRoom(String roomId, boolean create) {
        if (roomId == null || !HomeServer.get().hasRoom(roomId)) {
            return null;
        }
        return rooms.computeIfAbsent(roomId, id -> new Room(this, id));
    }

    public void addListener(MXEventListener listener) { listeners.put(listener, ""); }
    public void addRoomListener(String roomId, MXEventListener listener) { listeners.put(listener, roomId); }
    public void removeListener(MXEventListener listener) { listeners.remove(listener); }

    void stop() {
        alive = false;
        HomeServer.get().removeListener(this);
        listeners.clear();
    }

    @Override
    public void onEvent(Event event) {
        RoomMember me = HomeServer.get().state(event.roomId).getMember(userId);
        boolean aboutMe = userId.equals(event.stateKey) || userId.equals(event.sender);
        if (me == null && !aboutMe) {
            return;
        }
        main.post(() -> deliver(event));
    }

    private void deliver(Event event) {
        if (!alive) {
            return;
        }
        List<Map.Entry<MXEventListener, String>> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry<MXEventListener, String> target : targets) {
            if (!target.getValue().isEmpty() && !target.getValue().equals(event.roomId)) {
                continue;
            }
            MXEventListener listener = target.getKey();
            if ("m.receipt".equals(event.type)) {
                listener.onReceiptEvent(event.roomId, Collections.singletonList(event.sender));
            } else if ("m.tag".equals(event.type)) {
                listener.onRoomTagEvent(event.roomId);
            } else {
                listener.onLiveEvent(event, HomeServer.get().state(event.roomId));
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && userId.equals(event.stateKey)) {
                    String membership = event.getContentAsJsonObject().get("membership").getAsString();
                    if (RoomMember.MEMBERSHIP_JOIN.equals(membership)) {
                        listener.onJoinRoom(event.roomId);
                    } else if (RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
                        listener.onNewRoom(event.roomId);
                    } else if (userId.equals(event.sender)) {
                        listener.onLeaveRoom(event.roomId);
                    } else {
                        listener.onRoomKick(event.roomId);
                    }
                }
            }
        }
    }

    private final class Store implements IMXStore {
        @Override
        public Room getRoom(String roomId) {
            return MXDataHandler.this.getRoom(roomId);
        }

        @Override
        public Collection<Room> getRooms() {
            List<Room> found = new ArrayList<>();
            for (String roomId : HomeServer.get().roomsOf(userId)) {
                found.add(getRoom(roomId));
            }
            return found;
        }

        @Override
        public RoomSummary getSummary(String roomId) {
            return HomeServer.get().hasRoom(roomId) ? new RoomSummary(roomId, userId) : null;
        }

        @Override
        public Collection<RoomSummary> getSummaries() {
            List<RoomSummary> summaries = new ArrayList<>();
            for (String roomId : HomeServer.get().roomsOf(userId)) {
                summaries.add(new RoomSummary(roomId, userId));
            }
            return summaries;
        }

        @Override
        public List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort) {
            List<ReceiptData> receipts = new ArrayList<>();
            for (String reader : HomeServer.get().readers(roomId, eventId)) {
                if (!(excludeSelf && reader.equals(userId))) {
                    receipts.add(new ReceiptData(reader, eventId));
                }
            }
            return receipts;
        }
    }

    /** The calls of this data handler's session. */
    public org.matrix.androidsdk.call.MXCallsManager getCallsManager() {
        return org.matrix.androidsdk.call.MXCallsManager.of(this);
    }

    /** The user as the server knows them, or null. */
    public org.matrix.androidsdk.rest.model.User getUser(String userId) {
        return HomeServer.get().user(userId);
    }
}
