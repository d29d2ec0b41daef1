package com.syvonix.finovideochat.model;

import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallListener;
import org.matrix.androidsdk.call.MXCallListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps an IMXCall; a null call gives null elapsed time and state, and the listener methods do
 * nothing.
 */
public final class SingleCall extends FinCall {

    @Nullable
    private final IMXCall call;
    private final IMXCallListener callListener;

    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }

    public SingleCall(@Nullable IMXCall call) {
        super(CALL_MODE_SINGLE);
        this.call = call;
        // A single listener instance is kept so that removeCallListener removes exactly what
        // addCallListener added.
        this.callListener = new MXCallListener() {
            @Override
            public void onStateDidChange(@NotNull String state) {
                Intrinsics.checkParameterIsNotNull(state, "state");
                // Read on every state change, so setting onStateChange later takes effect without
                // re-adding the listener; if it is null, the update is dropped.
                Function1 onStateChange = SingleCall.this.getOnStateChange();
                if (onStateChange != null) {
                    Unit unit = (Unit) onStateChange.invoke(state);
                }
            }
        };
    }

    @Nullable
    private Function1<? super String, Unit> onStateChange;

    @Nullable
    public final Function1<String, Unit> getOnStateChange() {
        return (Function1<String, Unit>) this.onStateChange;
    }

    public final void setOnStateChange(@Nullable Function1<? super String, Unit> onStateChange) {
        this.onStateChange = onStateChange;
    }

    /**
     * Pair with removeCallListener; while added, the call holds the listener and through it this
     * object.
     */
    @Override
    public void addCallListener() {
        IMXCall call = this.call;
        if (call != null) {
            call.addListener(this.callListener);
        }
    }

    @Override
    public void removeCallListener() {
        IMXCall call = this.call;
        if (call != null) {
            call.removeListener(this.callListener);
        }
    }

    @Override
    @Nullable
    public String info() {
        // Example: callId abc gives "single & abc"; a null call gives "single & null".
        StringBuilder sb = new StringBuilder();
        sb.append(getMode$finovideochat_release());
        sb.append(" & ");
        IMXCall call = this.call;
        return sb.append(call != null ? call.getCallId() : null).toString();
    }

    @Override
    public void startCallActivity() {
        CallsManager.INSTANCE.startSingleCallActivity(this.call, true);
    }

    /**
     * Valid only while CallsManager reports an active single call with the same call id; ids are
     * compared with null-safe equality.
     */
    @Override
    public boolean isValid() {
        if (CallsManager.INSTANCE.hasActiveSingleCall()) {
            IMXCall activeSingleCall = CallsManager.INSTANCE.getActiveSingleCall();
            String str = null;
            String callId = activeSingleCall != null ? activeSingleCall.getCallId() : null;
            IMXCall iMXCall = this.call;
            if (iMXCall != null) {
                str = iMXCall.getCallId();
            }
            if (Intrinsics.areEqual((Object) callId, (Object) str)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public Long getCallElapsedTime() {
        IMXCall iMXCall = this.call;
        // Boxed so a missing call returns null instead of zero.
        return iMXCall != null ? Long.valueOf(iMXCall.getCallElapsedTime()) : null;
    }

    @Override
    @Nullable
    public String getCallState() {
        IMXCall iMXCall = this.call;
        return iMXCall != null ? iMXCall.getCallState() : null;
    }
}
