/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.sdk.api;

/** Hears a mini-app's screen come and go. */
public interface IAppletLifecycleCallback {
    void onStart(String appId);

    void onResume(String appId);

    void onPause(String appId);

    void onStop(String appId);
}
