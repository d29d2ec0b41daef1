/* Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves): the members this app calls. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

/**
 * Registers the app with the push service and reports what it was asked to the log (tag
 * "MiPushClient"). As the real service does, it answers a registration with a broadcast to the
 * app's PushMessageReceiver carrying the register result and this install's regId.
 */
public abstract class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appID, String appToken) {
        Log.i(TAG, "registerPush appId=" + appID + " appKey=" + appToken + " package=" + context.getPackageName());
        SharedPreferences prefs = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        PushMessageReceiver.deliver(context, PushMessageReceiver.TYPE_REGISTER_RESULT, null,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0, null));
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush package=" + context.getPackageName());
        context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).edit().remove("regId").apply();
    }
}
