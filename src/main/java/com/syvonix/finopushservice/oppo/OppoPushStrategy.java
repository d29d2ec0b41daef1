/*
 * Registers and unregisters this device with the OPPO push service, using the app key and secret
 * from the push config. Registration results arrive later through a new OppoPushCallback, which
 * forwards a successful register ID to the chat service.
 */
package com.syvonix.finopushservice.oppo;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.PushStrategy;
import com.heytap.mcssdk.PushManager;

import org.jetbrains.annotations.NotNull;

public final class OppoPushStrategy implements PushStrategy {
    private static final String TAG = "OppoPushStrategy";

    @Override
    public void onRegister(@NotNull Context context, @NotNull FinoChatOption.PushConfig pushConfig) {
        Log.d(TAG, "init push, oppo");
        // An exception thrown by the SDK is logged instead of being thrown on to the caller, and
        // the same holds for unregister below.
        try {
            PushManager.getInstance().register(context, pushConfig.oppoPushAppKey, pushConfig.oppoPushAppSecret, new OppoPushCallback(context));
        } catch (Exception e) {
            Log.e(TAG, "init push, oppo", e);
        }
    }

    @Override
    public void onUnRegister(@NotNull Context context) {
        Log.d(TAG, "unregister push, oppo");

        try {
            PushManager.getInstance().unRegister();
        } catch (Exception e) {
            Log.e(TAG, "unregister oppo", e);
        }
    }
}
