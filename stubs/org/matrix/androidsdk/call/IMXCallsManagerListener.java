/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

/** Hears the calls of a session: one rings in, one is placed, one ends. */
public interface IMXCallsManagerListener {
    void onIncomingCall(IMXCall call);

    void onOutgoingCall(IMXCall call);

    void onCallHangUp(IMXCall call);
}
