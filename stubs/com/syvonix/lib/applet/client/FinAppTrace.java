/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.client;

import android.util.Log;

/** The host's log. */
public final class FinAppTrace {
    private FinAppTrace() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
