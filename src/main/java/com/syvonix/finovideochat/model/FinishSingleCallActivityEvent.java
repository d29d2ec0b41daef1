package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.eventbus.Event;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FinishSingleCallActivityEvent implements Event {

    @NotNull
    private final String callId;

    @NotNull
    public final String getCallId() {
        return this.callId;
    }

    /**
     * A null callId throws here before the field is set.
     */
    public FinishSingleCallActivityEvent(@NotNull String callId) {
        Intrinsics.checkParameterIsNotNull(callId, "callId");
        this.callId = callId;
    }

    @Override
    public void post() {
        Event.DefaultImpls.post(this);
    }
}
