/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import android.os.Handler;
import android.os.Looper;

import org.matrix.androidsdk.MXDataHandler;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.homeserver.CallServer;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.callback.ApiCallback;
import org.matrix.androidsdk.rest.model.MatrixError;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session's calls: places them, hears the calls made to its user, and answers a second call
 * with "busy" while one is going on.
 */
public class MXCallsManager implements CallServer.Endpoint {
    private static final Map<MXSession, MXCallsManager> SESSIONS = new WeakHashMap<>();

    private final MXSession session;
    private final Map<String, MXCall> calls = new ConcurrentHashMap<>();
    private final List<IMXCallsManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Every session is known here, so its data handler can hand out its calls manager. */
    public static synchronized void register(MXSession session) {
        SESSIONS.put(session, null);
    }

    /** The calls manager of the session this data handler belongs to. */
    public static synchronized MXCallsManager of(MXDataHandler dataHandler) {
        for (Map.Entry<MXSession, MXCallsManager> entry : SESSIONS.entrySet()) {
            if (entry.getKey().isAlive() && entry.getKey().getDataHandler() == dataHandler) {
                if (entry.getValue() == null) {
                    entry.setValue(new MXCallsManager(entry.getKey()));
                }
                return entry.getValue();
            }
        }
        return null;
    }

    private MXCallsManager(MXSession session) {
        this.session = session;
        CallServer.get().connect(this);
    }

    public MXSession getSession() {
        return session;
    }

    @Override
    public String getUserId() {
        return session.getMyUserId();
    }

    public void addListener(IMXCallsManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IMXCallsManagerListener listener) {
        listeners.remove(listener);
    }

    public IMXCall getCallWithCallId(String callId) {
        return callId != null ? calls.get(callId) : null;
    }

    /** True while one of this session's calls has not ended. */
    public boolean hasActiveCall() {
        for (MXCall call : calls.values()) {
            if (!IMXCall.CALL_STATE_ENDED.equals(call.getCallState())) {
                return true;
            }
        }
        return false;
    }

    /** Makes a call in a room of two joined members; it is placed with placeCall once its view is ready. */
    public void createCallInRoom(String roomId, boolean isVideo, ApiCallback<IMXCall> callback) {
        int joined = session.getDataHandler().getRoom(roomId) != null
                ? session.getDataHandler().getRoom(roomId).getJoinedMembers().size() : 0;
        // Any count but two fails here, whereas the SDK also makes a conference call in a room of
        // more than two joined members.
        if (joined != 2) {
            main.post(() -> callback.onMatrixError(new MatrixError(MatrixError.FORBIDDEN, "A call needs a room of two joined members")));
            return;
        }
        MXCall call = new MXCall(this, UUID.randomUUID().toString(), roomId, isVideo, false);
        calls.put(call.getCallId(), call);
        for (IMXCallsManagerListener listener : listeners) {
            listener.onOutgoingCall(call);
        }
        main.post(() -> callback.onSuccess(call));
    }

    void invite(MXCall call) throws HomeServer.Refused {
        CallServer.get().invite(call.getCallId(), call.getRoomId(), getUserId(), call.isVideo());
    }

    void answer(MXCall call) {
        CallServer.get().answer(call.getCallId(), getUserId(), this);
    }

    void hangup(MXCall call, String reason) {
        CallServer.get().hangup(call.getCallId(), getUserId(), reason);
    }

    void onEnded(MXCall call) {
        for (IMXCallsManagerListener listener : listeners) {
            listener.onCallHangUp(call);
        }
    }

    @Override
    public void onInvite(CallServer.Call offered) {
        if (!session.isAlive()) {
            return;
        }
        if (hasActiveCall()) {
            CallServer.get().hangup(offered.callId, getUserId(), "busy");
            return;
        }
        MXCall call = new MXCall(this, offered.callId, offered.roomId, offered.video, true);
        calls.put(call.getCallId(), call);
        for (IMXCallsManagerListener listener : listeners) {
            listener.onIncomingCall(call);
        }
    }

    @Override
    public void onAnswer(String callId) {
        MXCall call = calls.get(callId);
        if (call != null) {
            call.onPeerAnswered();
        }
    }

    @Override
    public void onAnsweredElsewhere(String callId) {
        MXCall call = calls.get(callId);
        if (call != null) {
            call.onAnsweredElsewhere();
        }
    }

    @Override
    public void onHangup(String callId, String reason) {
        MXCall call = calls.get(callId);
        if (call != null) {
            call.onPeerHangup();
        }
    }
}
