/* Stand-in for the OPPO (HeyTap) push SDK mcssdk (a vendor AAR no registry serves): the members this app calls. */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

/**
 * Registers the app with the push service and reports what it was asked to the log (tag
 * "HeytapPushManager"). The callback hears onRegister(0, registerId), or -2 without key and secret.
 */
public class PushManager {
    private static final String TAG = "HeytapPushManager";
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        Log.i(TAG, "register appKey=" + appKey + " appSecret=" + appSecret + " package=" + context.getPackageName());
        this.context = context.getApplicationContext();
        this.callback = callback;
        String registerId = null;
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            SharedPreferences prefs = this.context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE);
            registerId = prefs.getString("registerId", null);
            if (registerId == null) {
                registerId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("registerId", registerId).apply();
            }
        }
        String id = registerId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(id != null ? 0 : -2, id != null ? id : "appKey or appSecret is empty"));
    }

    public void unRegister() {
        Log.i(TAG, "unRegister");
        if (context == null || callback == null) {
            return;
        }
        context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE).edit().remove("registerId").apply();
        PushCallback registered = callback;
        new Handler(Looper.getMainLooper()).post(() -> registered.onUnRegister(0));
    }
}
