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

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SingleCallViewModel extends ViewModel {
    private String callId;
    @Nullable
    private IMXCall call;
    @Nullable
    private String myUserId;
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
        // A missing call compares null with true, so isVideo() is false rather than throwing.
        return kotlin.jvm.internal.Intrinsics.areEqual(call != null ? Boolean.valueOf(call.isVideo()) : null, Boolean.valueOf(true));
    }
    
    /**
     * Returns true only when the intent carries a non-blank "matrixId" matching a live session and
     * a non-blank "callId" that the session's calls manager knows. Fields set before a failed
     * check keep their values, so callers should treat false as "do not use this view model".
     */
    public final boolean init(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        this.myUserId = intent.getStringExtra("matrixId");
        String userId = this.myUserId;
        if (userId == null || StringsKt.isBlank((CharSequence) userId)) {
            return false;
        }
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        this.session = serviceFactory.getSessionManager().getSession(this.myUserId);
        MXSession currentSession = this.session;
        if (currentSession != null) {
            // A session that exists but is no longer alive is rejected the same way as a missing
            // one.
            if (kotlin.jvm.internal.Intrinsics.areEqual(Boolean.valueOf(currentSession.isAlive()), Boolean.valueOf(true))) {
                this.callId = intent.getStringExtra("callId");
                String currentCallId = this.callId;
                if (currentCallId == null || StringsKt.isBlank((CharSequence) currentCallId)) {
                    return false;
                }
                MXSession sessionForCall = this.session;
                MXDataHandler dataHandler;
                MXCallsManager callsManager;
                IMXCall callWithCallId;
                // Any null link in session, data handler or calls manager leaves the call
                // unresolved, which fails below.
                if (sessionForCall != null && (dataHandler = sessionForCall.getDataHandler()) != null
                        && (callsManager = dataHandler.getCallsManager()) != null) {
                    callWithCallId = callsManager.getCallWithCallId(this.callId);
                } else {
                    callWithCallId = null;
                }
                this.call = callWithCallId;
                IMXCall foundCall = this.call;
                // On a miss the log pairs the requested id with the active single call's id, for
                // example "call is null : a & b", or "a & null" when no call is active.
                if (foundCall == null) {
                    Log.Companion logger = Log.Companion;
                    StringBuilder message = new StringBuilder().append("call is null : ").append(this.callId).append(" & ");
                    IMXCall activeSingleCall = CallsManager.INSTANCE.getActiveSingleCall();
                    String activeCallId;
                    if (activeSingleCall != null) {
                        activeCallId = activeSingleCall.getCallId();
                    } else {
                        activeCallId = null;
                    }
                    logger.d("video", message.append(activeCallId).toString());
                    return false;
                }
                Room room = foundCall.getRoom();
                // Resolved only after the call is found, since the other party is read from the
                // call's room.
                this.friendUserId = RoomSummaryUtils.getOppositeFriendUserId(room, this.myUserId);
                return true;
            }
        }
        return false;
    }
    
    /**
     * No-op while call is null. Uses whatever listener is set at this moment, so set it first and
     * keep it unchanged until removeCallListener.
     */
    public final void addCallListener() {
        IMXCall call;
        call = this.call;
        if (call != null) {
            call.addListener(callListener);
        }
    }
    
    /**
     * No-op while call is null, so a listener added to an earlier call stays on that call.
     */
    public final void removeCallListener() {
        IMXCall call;
        call = this.call;
        if (call != null) {
            call.removeListener(callListener);
        }
    }
    
    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }
    
    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }
    
    @Nullable
    public final String getMyUserId$finovideochat_release() {
        return this.myUserId;
    }
    
    public final void setMyUserId$finovideochat_release(@Nullable String myUserId) {
        this.myUserId = myUserId;
    }
    
    @Nullable
    public final String getFriendUserId() {
        return this.friendUserId;
    }
    
    public final void setFriendUserId$finovideochat_release(@Nullable String friendUserId) {
        this.friendUserId = friendUserId;
    }
    
    @Nullable
    public final IMXCallListener getCallListener$finovideochat_release() {
        return this.callListener;
    }
    
    public final void setCallListener(@Nullable IMXCallListener callListener) {
        this.callListener = callListener;
    }
    
    @NotNull
    public final MutableLiveData<String> getCallState() {
        return this.callState;
    }
    
    /**
     * Null is rejected here by an exception, which keeps the state holders non-null.
     */
    public final void setCallState(@NotNull MutableLiveData<String> callState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(callState, "<set-?>");
        this.callState = callState;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getMicSwitch() {
        return this.micSwitch;
    }
    
    public final void setMicSwitch(@NotNull MutableLiveData<Boolean> micSwitch) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(micSwitch, "<set-?>");
        this.micSwitch = micSwitch;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getSpeakerSwitch() {
        return this.speakerSwitch;
    }
    
    public final void setSpeakerSwitch(@NotNull MutableLiveData<Boolean> speakerSwitch) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(speakerSwitch, "<set-?>");
        this.speakerSwitch = speakerSwitch;
    }
    
    @NotNull
    public final MutableLiveData<Boolean> getCameraSwitch() {
        return this.cameraSwitch;
    }
    
    public final void setCameraSwitch(@NotNull MutableLiveData<Boolean> cameraSwitch) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(cameraSwitch, "<set-?>");
        this.cameraSwitch = cameraSwitch;
    }
    
    /**
     * All four holders start empty, so their getters never return null.
     */
    public SingleCallViewModel() {
        super();
        this.callState = new MutableLiveData<>();
        this.micSwitch = new MutableLiveData<>();
        this.speakerSwitch = new MutableLiveData<>();
        this.cameraSwitch = new MutableLiveData<>();
    }
}
