/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.homeserver.HomeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One side of a one-to-one call. Outgoing: ready, waiting for local media, creating the offer,
 * invite sent, then connecting and connected once answered. Incoming: ready, ringing, connecting,
 * connected. Either ends. Camera and microphone are a device: the call view is two plain views,
 * the remote video (child 0) and the local preview (child 1).
 */
public class MXCall implements IMXCall {
    private final MXCallsManager manager;
    private final String callId;
    private final String roomId;
    private final boolean video;
    private final boolean incoming;
    private final List<IMXCallListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String state = CALL_STATE_CREATED;
    private long connectedAt = -1;
    private RelativeLayout callView;
    private VideoLayoutConfiguration localVideoPosition;
    private boolean videoMuted;
    private boolean frontCamera = true;

    MXCall(MXCallsManager manager, String callId, String roomId, boolean video, boolean incoming) {
        this.manager = manager;
        this.callId = callId;
        this.roomId = roomId;
        this.video = video;
        this.incoming = incoming;
    }

    @Override public String getCallId() { return callId; }
    @Override public MXSession getSession() { return manager.getSession(); }
    @Override public Room getRoom() { return getSession().getDataHandler().getRoom(roomId); }
    String getRoomId() { return roomId; }
    @Override public boolean isVideo() { return video; }
    @Override public boolean isIncoming() { return incoming; }
    @Override public String getCallState() { return state; }

    @Override
    public long getCallElapsedTime() {
        return connectedAt < 0 ? -1 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
    }

    private void setState(String newState) {
        state = newState;
        if (CALL_STATE_CONNECTED.equals(newState)) {
            connectedAt = SystemClock.elapsedRealtime();
        }
        for (IMXCallListener listener : listeners) {
            listener.onStateDidChange(newState);
        }
    }

    /** Makes the call's view, then the call is ready to be placed or to ring. */
    @Override
    public void createCallView() {
        if (!CALL_STATE_CREATED.equals(state)) {
            return;
        }
        setState(CALL_STATE_CREATING_CALL_VIEW);
        main.post(() -> {
            callView = new RelativeLayout(getSession().getContext());
            View remote = new View(getSession().getContext());
            remote.setBackgroundColor(Color.DKGRAY);
            View local = new View(getSession().getContext());
            local.setBackgroundColor(Color.LTGRAY);
            callView.addView(remote);
            callView.addView(local);
            for (IMXCallListener listener : listeners) {
                listener.onCallViewCreated(callView);
            }
            setState(CALL_STATE_READY);
            for (IMXCallListener listener : listeners) {
                listener.onReady();
            }
        });
    }

    @Override
    public void placeCall(VideoLayoutConfiguration aLocalVideoPosition) {
        if (incoming || !CALL_STATE_READY.equals(state)) {
            return;
        }
        localVideoPosition = aLocalVideoPosition;
        setState(CALL_STATE_WAIT_LOCAL_MEDIA);
        setState(CALL_STATE_WAIT_CREATE_OFFER);
        try {
            manager.invite(this);
            setState(CALL_STATE_INVITE_SENT);
        } catch (HomeServer.Refused refused) {
            for (IMXCallListener listener : listeners) {
                listener.onCallError(refused.error.getLocalizedMessage());
            }
            end(END_CALL_REASON_UNDEFINED);
        }
    }

    @Override
    public void launchIncomingCall(VideoLayoutConfiguration aLocalVideoPosition) {
        if (!incoming || !CALL_STATE_READY.equals(state)) {
            return;
        }
        localVideoPosition = aLocalVideoPosition;
        setState(CALL_STATE_RINGING);
    }

    @Override
    public void answer() {
        if (!incoming || !CALL_STATE_RINGING.equals(state)) {
            return;
        }
        setState(CALL_STATE_CREATE_ANSWER);
        setState(CALL_STATE_CONNECTING);
        manager.answer(this);
        // The call connects on the next main-thread turn with no media or network exchange,
        // whereas the SDK's call connects only once its WebRTC peer connection is up.
        main.post(() -> {
            if (CALL_STATE_CONNECTING.equals(state)) {
                setState(CALL_STATE_CONNECTED);
            }
        });
    }

    @Override
    public void hangup(String reason) {
        if (CALL_STATE_ENDED.equals(state)) {
            return;
        }
        manager.hangup(this, reason);
        end(END_CALL_REASON_USER_HIMSELF);
    }

    void onPeerAnswered() {
        if (CALL_STATE_INVITE_SENT.equals(state)) {
            setState(CALL_STATE_CONNECTING);
            setState(CALL_STATE_CONNECTED);
        }
    }

    void onPeerHangup() {
        if (!CALL_STATE_ENDED.equals(state)) {
            end(END_CALL_REASON_PEER_HANG_UP);
        }
    }

    void onAnsweredElsewhere() {
        if (!CALL_STATE_ENDED.equals(state)) {
            for (IMXCallListener listener : listeners) {
                listener.onCallAnsweredElsewhere();
            }
            end(END_CALL_REASON_PEER_HANG_UP_ELSEWHERE);
        }
    }

    private void end(int reason) {
        setState(CALL_STATE_ENDED);
        for (IMXCallListener listener : new ArrayList<>(listeners)) {
            listener.onCallEnd(reason);
        }
        manager.onEnded(this);
    }

    @Override
    public void addListener(IMXCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(IMXCallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean setVisibility(int visibility) {
        if (callView == null) {
            return false;
        }
        callView.setVisibility(visibility);
        return true;
    }

    @Override
    public void updateLocalVideoRendererPosition(VideoLayoutConfiguration aLocalVideoPosition) {
        // The position is only stored here and no preview is moved, unlike the SDK, which moves
        // the local video renderer to it.
        localVideoPosition = aLocalVideoPosition;
    }

    /** Where the local preview was last asked to be. */
    public VideoLayoutConfiguration getLocalVideoPosition() {
        return localVideoPosition;
    }

    @Override
    public boolean switchRearFrontCamera() {
        if (!video) {
            return false;
        }
        // Only a flag flips here and no camera is switched, unlike the SDK, which switches its
        // video capturer between cameras.
        frontCamera = !frontCamera;
        return true;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public void muteVideoRecording(boolean isVideoMuted) {
        // The flag is only stored and nothing stops being sent, unlike the SDK, which stops
        // sending the local video when it is muted.
        videoMuted = isVideoMuted;
    }

    @Override
    public boolean isVideoRecordingMuted() {
        return videoMuted;
    }
}
