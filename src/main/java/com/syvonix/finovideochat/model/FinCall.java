/*
 * Base call model that keeps its mode string, exposed by both getCallMode and getMode, and gives
 * default behaviour for the call interface. Starting and listener methods do nothing, isValid is
 * false, and elapsed time, state and info are null until a subclass overrides them.
 */
package com.syvonix.finovideochat.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public class FinCall implements IFinCall {

    @NotNull
    private final String mode;

    @NotNull
    public static final String CALL_MODE_SINGLE = "single";
    @NotNull
    public static final String CALL_MODE_JITSI = "jitsi";

    /**
     * The mode is stored as given; it is not checked against the two constants.
     */
    public FinCall(@CallMode @NotNull String mode) {
        this.mode = mode;
    }

    @NotNull
    public final String getCallMode() {
        return this.mode;
    }

    @Override
    @NotNull
    public String getMode() {
        return this.mode;
    }

    @Override
    public void startCallActivity() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void addCallListener() {
    }

    @Override
    public void removeCallListener() {
    }

    @Override
    @Nullable
    public Long getCallElapsedTime() {
        return null;
    }

    @Override
    @Nullable
    public String getCallState() {
        return null;
    }

    @Override
    @Nullable
    public String info() {
        return null;
    }
}
