/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.Room;

/** A one-to-one call of a room, seen from one side. */
public interface IMXCall {
    String CALL_STATE_CREATED = "IMXCall.CALL_STATE_CREATED";
    String CALL_STATE_CREATING_CALL_VIEW = "IMXCall.CALL_STATE_CREATING_CALL_VIEW";
    String CALL_STATE_READY = "IMXCall.CALL_STATE_READY";
    String CALL_STATE_WAIT_LOCAL_MEDIA = "IMXCall.CALL_STATE_WAIT_LOCAL_MEDIA";
    String CALL_STATE_WAIT_CREATE_OFFER = "IMXCall.CALL_STATE_WAIT_CREATE_OFFER";
    String CALL_STATE_INVITE_SENT = "IMXCall.CALL_STATE_INVITE_SENT";
    String CALL_STATE_RINGING = "IMXCall.CALL_STATE_RINGING";
    String CALL_STATE_CREATE_ANSWER = "IMXCall.CALL_STATE_CREATE_ANSWER";
    String CALL_STATE_CONNECTING = "IMXCall.CALL_STATE_CONNECTING";
    String CALL_STATE_CONNECTED = "IMXCall.CALL_STATE_CONNECTED";
    String CALL_STATE_ENDED = "IMXCall.CALL_STATE_ENDED";

    String CALL_ERROR_USER_NOT_RESPONDING = "IMXCall.CALL_ERROR_USER_NOT_RESPONDING";
    String CALL_ERROR_ICE_FAILED = "IMXCall.CALL_ERROR_ICE_FAILED";
    String CALL_ERROR_CAMERA_INIT_FAILED = "IMXCall.CALL_ERROR_CAMERA_INIT_FAILED";

    int END_CALL_REASON_UNDEFINED = -1;
    int END_CALL_REASON_PEER_HANG_UP = 0;
    int END_CALL_REASON_PEER_HANG_UP_ELSEWHERE = 1;
    int END_CALL_REASON_USER_HIMSELF = 2;

    String getCallId();
    MXSession getSession();
    Room getRoom();
    boolean isVideo();
    boolean isIncoming();
    String getCallState();
    /** Seconds since the call connected; negative before. */
    long getCallElapsedTime();

    void createCallView();
    void placeCall(VideoLayoutConfiguration aLocalVideoPosition);
    void launchIncomingCall(VideoLayoutConfiguration aLocalVideoPosition);
    void answer();
    void hangup(String reason);

    void addListener(IMXCallListener listener);
    void removeListener(IMXCallListener listener);

    boolean setVisibility(int visibility);
    void updateLocalVideoRendererPosition(VideoLayoutConfiguration aLocalVideoPosition);
    boolean switchRearFrontCamera();
    void muteVideoRecording(boolean isVideoMuted);
    boolean isVideoRecordingMuted();
}
