/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.hms.push;

import android.content.Context;
import android.util.Log;

import com.huawei.hmf.tasks.Task;

/** Turns the display of push notifications on and off; reports it to the log (tag "HmsMessaging"). */
public class HmsMessaging {
    private static final String TAG = "HmsMessaging";

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        Log.i(TAG, "turnOnPush");
        return new Task<>(null);
    }

    public Task<Void> turnOffPush() {
        Log.i(TAG, "turnOffPush");
        return new Task<>(null);
    }
}
