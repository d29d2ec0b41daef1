/*
 * Carries an optional room-check flag and room id on the event bus, posting itself through the
 * interface's default post implementation.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.eventbus.Event;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FinishJitSiCallActivityEvent implements Event {

    @Nullable
    private final Boolean checkRoom;
    @Nullable
    private final String roomId;

    @Nullable
    public final Boolean getCheckRoom() {
        return this.checkRoom;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    public FinishJitSiCallActivityEvent(@Nullable Boolean checkRoom, @Nullable String roomId) {
        this.checkRoom = checkRoom;
        this.roomId = roomId;
    }

    @Override
    public void post() {
        Event.DefaultImpls.post(this);
    }

    /**
     * Each mask bit swaps in a default: bit 1 sets checkRoom to false and bit 2 sets roomId to
     * null, so mask 3 from the no-arg constructor gives false and null.
     */
    public FinishJitSiCallActivityEvent(Boolean checkRoom, String roomId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Boolean.valueOf(false) : checkRoom, (mask & 2) != 0 ? null : roomId);
    }

    public FinishJitSiCallActivityEvent() {
        this(null, null, 3, null);
    }
}
