/*
 * Holds the state behind a one-to-one call screen. init reads a user id and call id from the
 * launching Intent, finds that user's live session, asks the session's calls manager for the call,
 * and works out the other participant from the call's room. The listener methods attach or detach
 * the stored callListener on the resolved call, so init must succeed and setCallListener must be
 * called before addCallListener does anything useful. The LiveData fields for call state and the
 * mic, speaker and camera toggles are created in the constructor and handed to observers; nothing
 * in this class posts values to them.
 */
package com.syvonix.finovideochat.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXDataHandler;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallListener;
import org.matrix.androidsdk.call.MXCallsManager;
import org.matrix.androidsdk.data.Room;

import kotlin.text.StringsKt;

public final class SingleCallViewModel extends ViewModel {
    /**
     * Set only by init from the "callId" extra and used to look up the call; it has no accessor.
     */
    private String callId;
    @Nullable
    private IMXCall call;
    @Nullable
    private String myUserId;
    /**
     * Resolved from myUserId in init; a null or dead session makes init return false.
     */
    private MXSession session;
    @Nullable
    private String friendUserId;
    @Nullable
    private IMXCallListener callListener;
    @NotNull
    private MutableLiveData<String> callState;
    @NotNull
    private MutableLiveData<Boolean> micSwitch;
    @NotNull
    private MutableLiveData<Boolean> speakerSwitch;
    @NotNull
    private MutableLiveData<Boolean> cameraSwitch;
    
    public final boolean isVideo() {
        IMXCall call = this.call;
        // A missing call gives false rather than throwing.
        return call != null && call.isVideo();
    }
    
    /**
     * Returns true only when the intent, a non-blank "matrixId", a live session, a non-blank
     * "callId" and a call with that id all exist. Fields set before a failing check keep their
     * values: with a valid user id but no session, myUserId stays set while call stays null.
     */
    public final boolean init(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        this.myUserId = intent.getStringExtra("matrixId");
        String userId = this.myUserId;
        // isBlank also rejects whitespace-only ids, so "  " fails just like an empty string.
        if (userId == null || StringsKt.isBlank(userId)) {
            return false;
        }
        this.session = ServiceFactory.getInstance().getSessionManager().getSession(this.myUserId);
        MXSession currentSession = this.session;
        if (currentSession != null) {
            if (currentSession.isAlive()) {
                this.callId = intent.getStringExtra("callId");
                String currentCallId = this.callId;
                if (currentCallId == null || StringsKt.isBlank(currentCallId)) {
                    return false;
                }
                MXSession sessionForCall = this.session;
                MXDataHandler dataHandler;
                MXCallsManager callsManager;
                IMXCall callWithCallId;
                // The chain yields a null call when the data handler or calls manager is absent,
                // so that case fails through the same path as an unknown call id.
                if (sessionForCall != null && (dataHandler = sessionForCall.getDataHandler()) != null
                        && (callsManager = dataHandler.getCallsManager()) != null) {
                    callWithCallId = callsManager.getCallWithCallId(this.callId);
                } else {
                    callWithCallId = null;
                }
                this.call = callWithCallId;
                IMXCall foundCall = this.call;
                if (foundCall == null) {
                    // Logs the requested id next to the app-wide active call id to show a
                    // mismatch; with no active call the text ends in "null".
                    StringBuilder message = new StringBuilder().append("call is null : ").append(this.callId).append(" & ");
                    IMXCall activeSingleCall = CallsManager.INSTANCE.getActiveSingleCall();
                    String activeCallId;
                    if (activeSingleCall != null) {
                        activeCallId = activeSingleCall.getCallId();
                    } else {
                        activeCallId = null;
                    }
                    Log.d("video", message.append(activeCallId).toString());
                    return false;
                }
                Room room = foundCall.getRoom();
                // friendUserId is only set on success, from the call's room relative to our own
                // id.
                this.friendUserId = RoomSummaryUtils.getOppositeFriendUserId(room, this.myUserId);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Registers the listener held right now. Replacing it with setCallListener after adding does
     * not re-register, so remove first or the old listener stays attached.
     */
    public final void addCallListener() {
        IMXCall call = this.call;
        if (call != null) {
            call.addListener(callListener);
        }
    }
    
    /**
     * Removes whatever callListener holds at this moment, which must be the one added earlier for
     * the detach to match.
     */
    public final void removeCallListener() {
        IMXCall call = this.call;
        if (call != null) {
            call.removeListener(callListener);
        }
    }
    
    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }
    
    /**
     * Swapping the call does not move listener registration; a listener added to the previous call
     * stays on it.
     */
    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }
    
    @Nullable
    public final String getMyUserId() {
        return this.myUserId;
    }
    
    public final void setMyUserId(@Nullable String myUserId) {
        this.myUserId = myUserId;
    }
    
    @Nullable
    public final String getFriendUserId() {
        return this.friendUserId;
    }
    
    public final void setFriendUserId(@Nullable String friendUserId) {
        this.friendUserId = friendUserId;
    }
    
    @Nullable
    public final IMXCallListener getCallListener() {
        return this.callListener;
    }
    
    public final void setCallListener(@Nullable IMXCallListener callListener) {
        this.callListener = callListener;
    }
    
    @NotNull
    public final MutableLiveData<String> getCallState() {
        return this.callState;
    }
    
    public final void setCallState(@NotNull MutableLiveData<String> callState) {
        this.callState = callState;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getMicSwitch() {
        return this.micSwitch;
    }
    
    public final void setMicSwitch(@NotNull MutableLiveData<Boolean> micSwitch) {
        this.micSwitch = micSwitch;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getSpeakerSwitch() {
        return this.speakerSwitch;
    }
    
    public final void setSpeakerSwitch(@NotNull MutableLiveData<Boolean> speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getCameraSwitch() {
        return this.cameraSwitch;
    }
    
    public final void setCameraSwitch(@NotNull MutableLiveData<Boolean> cameraSwitch) {
        this.cameraSwitch = cameraSwitch;
    }
    
    /**
     * Each LiveData starts with no value, so observers see nothing and getValue returns null until
     * something posts to it.
     */
    public SingleCallViewModel() {
        super();
        this.callState = new MutableLiveData<>();
        this.micSwitch = new MutableLiveData<>();
        this.speakerSwitch = new MutableLiveData<>();
        this.cameraSwitch = new MutableLiveData<>();
    }
}
