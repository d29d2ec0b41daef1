/* Stand-in for the OPPO (HeyTap) push SDK mcssdk (a vendor AAR no registry serves): the members this app calls. */
package com.heytap.mcssdk.callback;

/** Hears the results of registering and unregistering: 0 is success. */
public interface PushCallback {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);
}
