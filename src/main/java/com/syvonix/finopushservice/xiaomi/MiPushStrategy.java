/*
 * Registers and unregisters with Xiaomi push, using the app ID and key from the push config. The
 * registration ID comes back asynchronously through a receiver callback, not as a return value
 * here.
 */
package com.syvonix.finopushservice.xiaomi;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.PushStrategy;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jetbrains.annotations.NotNull;

public final class MiPushStrategy implements PushStrategy {
    private static final String TAG = "MiPushStrategy";

    @Override
    public void onRegister(@NotNull Context context, @NotNull FinoChatOption.PushConfig pushConfig) {
        Log.d(TAG, "init mipush");
        // Nothing here catches an exception thrown by registerPush, so it reaches the caller.
        MiPushClient.registerPush(context, pushConfig.miPushAppId, pushConfig.miPushAppKey);
    }

    @Override
    public void onUnRegister(@NotNull Context context) {
        MiPushClient.unregisterPush(context);
    }
}
