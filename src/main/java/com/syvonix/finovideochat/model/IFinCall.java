package com.syvonix.finovideochat.model;

/**
 * A call the floating window can show: a one-to-one call or a room's group call.
 */
public interface IFinCall {
    String getMode();

    void startCallActivity();

    boolean isValid();

    void addCallListener();

    void removeCallListener();

    Long getCallElapsedTime();

    String getCallState();

    String info();
}
