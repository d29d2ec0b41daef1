/*
 * Carries the non-null id of a single call on the event bus, posting itself through the
 * interface's default post implementation.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.eventbus.Event;

import org.jetbrains.annotations.NotNull;

public final class FinishSingleCallActivityEvent implements Event {

    @NotNull
    private final String callId;

    @NotNull
    public final String getCallId() {
        return this.callId;
    }

    public FinishSingleCallActivityEvent(@NotNull String callId) {
        this.callId = callId;
    }

    @Override
    public void post() {
        Event.DefaultImpls.post(this);
    }
}
