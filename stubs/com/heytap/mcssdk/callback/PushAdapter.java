/* Stand-in for the OPPO (HeyTap) push SDK mcssdk (a vendor AAR no registry serves): the members this app calls. */
package com.heytap.mcssdk.callback;

/** A PushCallback that ignores what its subclass does not override. */
public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerId) {
    }

    @Override
    public void onUnRegister(int responseCode) {
    }
}
