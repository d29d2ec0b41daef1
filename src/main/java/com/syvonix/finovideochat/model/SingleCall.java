/*
 * Represents a one-to-one call wrapping an optional SDK call under the single call mode. A
 * listener created once in the constructor forwards state changes to whatever onStateChange
 * callback is set when each change arrives. addCallListener and removeCallListener attach and
 * detach that same instance on the wrapped call. Validity compares this call's id with the calls
 * manager's active call, while elapsed time and state are read straight from the wrapped call and
 * are null when there is none.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallListener;
import org.matrix.androidsdk.call.MXCallListener;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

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
        // The callback is read on every state change, so setting it after addCallListener still
        // takes effect, and setting it to null silences changes.
        this.callListener = new MXCallListener() {
            @Override
            public void onStateDidChange(@NotNull String state) {
                Function1 onStateChange = SingleCall.this.getOnStateChange();
                if (onStateChange != null) {
                    onStateChange.invoke(state);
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

    @Override
    public void addCallListener() {
        IMXCall call = this.call;
        if (call != null) {
            call.addListener(this.callListener);
        }
    }

    /**
     * Removal works because the same listener instance that addCallListener registered is passed
     * here.
     */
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
        StringBuilder sb = new StringBuilder();
        sb.append(getCallMode());
        sb.append(" & ");
        IMXCall call = this.call;
        return sb.append(call != null ? call.getCallId() : null).toString();
    }

    @Override
    public void startCallActivity() {
        CallsManager.INSTANCE.startSingleCallActivity(this.call, true);
    }

    @Override
    public boolean isValid() {
        if (CallsManager.INSTANCE.hasActiveSingleCall()) {
            IMXCall activeSingleCall = CallsManager.INSTANCE.getActiveSingleCall();
            // Both ids may be null: an active call without an id and a SingleCall with no wrapped
            // call compare equal through Objects.equals, returning true.
            String ownCallId = null;
            String activeCallId = activeSingleCall != null ? activeSingleCall.getCallId() : null;
            IMXCall call = this.call;
            if (call != null) {
                ownCallId = call.getCallId();
            }
            if (Objects.equals(activeCallId, ownCallId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public Long getCallElapsedTime() {
        IMXCall call = this.call;
        // Boxes the wrapped call's elapsed time; null means there is no wrapped call, not a zero
        // time.
        return call != null ? Long.valueOf(call.getCallElapsedTime()) : null;
    }

    @Override
    @Nullable
    public String getCallState() {
        IMXCall call = this.call;
        return call != null ? call.getCallState() : null;
    }
}
