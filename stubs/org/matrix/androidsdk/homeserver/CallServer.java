/*
 * Part of the chat SDK stand-in: the chat server's call signalling, kept in this process. A call
 * is offered in a room with two joined members, then answered or hung up by either side; each
 * step reaches the other side's call managers on the main thread.
 */
package org.matrix.androidsdk.homeserver;

import android.os.Handler;
import android.os.Looper;

import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.MatrixError;
import org.matrix.androidsdk.rest.model.RoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallServer {
    /** One user's device end: it hears the calls made to its user and their answers and hang-ups. */
    public interface Endpoint {
        String getUserId();

        void onInvite(Call call);

        void onAnswer(String callId);

        void onAnsweredElsewhere(String callId);

        void onHangup(String callId, String reason);
    }

    /** A call as the server keeps it. */
    public static final class Call {
        public final String callId;
        public final String roomId;
        public final String caller;
        public final String callee;
        public final boolean video;
        String state = "invited";

        Call(String callId, String roomId, String caller, String callee, boolean video) {
            this.callId = callId;
            this.roomId = roomId;
            this.caller = caller;
            this.callee = callee;
            this.video = video;
        }
    }

    private static CallServer instance;
    private static HomeServer owner;

    private final Map<String, Call> calls = new HashMap<>();
    private final List<Endpoint> endpoints = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The call signalling of the running chat server; a new server starts with none. */
    public static synchronized CallServer get() {
        if (owner != HomeServer.get()) {
            owner = HomeServer.get();
            instance = new CallServer();
        }
        return instance;
    }

    public void connect(Endpoint endpoint) {
        endpoints.add(endpoint);
    }

    public void disconnect(Endpoint endpoint) {
        endpoints.remove(endpoint);
    }

    /** Offers a call to the other joined member of the room. */
    public void invite(String callId, String roomId, String caller, boolean video) throws HomeServer.Refused {
        Call call;
        synchronized (this) {
            if (!HomeServer.get().hasRoom(roomId)) {
                throw new HomeServer.Refused(MatrixError.NOT_FOUND, "Unknown room " + roomId);
            }
            RoomState state = HomeServer.get().state(roomId);
            List<String> joined = new ArrayList<>();
            for (RoomMember member : state.getMembers()) {
                if (RoomMember.MEMBERSHIP_JOIN.equals(member.membership)) {
                    joined.add(member.getUserId());
                }
            }
            if (!joined.contains(caller) || joined.size() != 2) {
                throw new HomeServer.Refused(MatrixError.FORBIDDEN, "A call needs a room of two joined members");
            }
            joined.remove(caller);
            call = new Call(callId, roomId, caller, joined.get(0), video);
            calls.put(callId, call);
        }
        for (Endpoint endpoint : endpoints) {
            if (endpoint.getUserId().equals(call.callee)) {
                final Call offered = call;
                main.post(() -> endpoint.onInvite(offered));
            }
        }
    }

    /** The callee takes the call on one of its ends; the caller hears it, the callee's other ends stop. */
    public void answer(String callId, String userId, Endpoint by) {
        Call call;
        synchronized (this) {
            call = calls.get(callId);
            if (call == null || !"invited".equals(call.state) || !userId.equals(call.callee)) {
                return;
            }
            call.state = "answered";
        }
        for (Endpoint endpoint : endpoints) {
            if (endpoint.getUserId().equals(call.caller)) {
                main.post(() -> endpoint.onAnswer(callId));
            } else if (endpoint.getUserId().equals(call.callee) && endpoint != by) {
                main.post(() -> endpoint.onAnsweredElsewhere(callId));
            }
        }
    }

    /** Either side ends the call; the other side hears why. */
    public void hangup(String callId, String userId, String reason) {
        Call call;
        synchronized (this) {
            call = calls.get(callId);
            if (call == null || "ended".equals(call.state)) {
                return;
            }
            call.state = "ended";
        }
        String other = userId.equals(call.caller) ? call.callee : call.caller;
        for (Endpoint endpoint : endpoints) {
            if (endpoint.getUserId().equals(other)) {
                main.post(() -> endpoint.onHangup(callId, reason));
            }
        }
    }

    /** invited, answered or ended; null for a call the server never had. */
    public synchronized String state(String callId) {
        Call call = calls.get(callId);
        return call != null ? call.state : null;
    }
}
