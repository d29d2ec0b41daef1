/* Stand-in for the vivo push SDK (a vendor AAR no registry serves): the members this app calls. */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Turns push on and off for the app, reporting what it was asked to the log (tag "PushClient").
 * State 0 is success; turning on before initialize() answers 1002. Once on, the app's
 * OpenClientPushMessageReceiver gets this install's regId, as the real service sends it.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
        Log.i(TAG, "initialize package=" + context.getPackageName());
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        Log.i(TAG, "turnOnPush");
        int state = initialized ? 0 : 1002;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStateChanged(state);
            if (state == 0) {
                SharedPreferences prefs = context.getSharedPreferences("vivopush_stand_in", Context.MODE_PRIVATE);
                String regId = prefs.getString("regId", null);
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("regId", regId).apply();
                }
                context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(context.getPackageName())
                        .putExtra("command", "regid").putExtra("regid", regId));
            }
        });
    }

    public void turnOffPush(IPushActionListener listener) {
        Log.i(TAG, "turnOffPush");
        context.getSharedPreferences("vivopush_stand_in", Context.MODE_PRIVATE).edit().remove("regId").apply();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(initialized ? 0 : 1002));
    }
}
