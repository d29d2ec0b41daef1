/*
 * Carries an optional room-check flag and room id on the event bus, and posts itself through the
 * interface's default post implementation.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.eventbus.Event;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FinishJitSiIncomingCallActivityEvent implements Event {
    @Nullable
    public final Boolean getCheckRoom() {
        return this.checkRoom;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    private final Boolean checkRoom;

    @Nullable
    private final String roomId;

    public FinishJitSiIncomingCallActivityEvent(@Nullable Boolean checkRoom, @Nullable String roomId) {
        this.checkRoom = checkRoom;
        this.roomId = roomId;
    }

    @Override
    public void post() {
        Event.DefaultImpls.post(this);
    }

    /**
     * Each mask bit replaces an argument with a default: bit 1 forces checkRoom to false and bit 2
     * forces roomId to null; the no-arg constructor's mask 3 yields false and null.
     */
    public FinishJitSiIncomingCallActivityEvent(Boolean checkRoom, String roomId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Boolean.valueOf(false) : checkRoom, (mask & 2) != 0 ? null : roomId);
    }

    public FinishJitSiIncomingCallActivityEvent() {
        this(null, null, 3, null);
    }
}
