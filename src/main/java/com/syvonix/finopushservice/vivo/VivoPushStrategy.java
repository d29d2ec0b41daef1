/*
 * Turns vivo push on and off for this device through the vivo PushClient. onRegister ignores
 * pushConfig. The listeners here receive only a state code, which is logged, and no registration
 * ID passes through this class.
 */
package com.syvonix.finopushservice.vivo;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.PushStrategy;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import org.jetbrains.annotations.NotNull;

public final class VivoPushStrategy implements PushStrategy {
    private static final String TAG = "VivoPushStrategy";

    @Override
    public void onRegister(@NotNull Context context, @NotNull FinoChatOption.PushConfig pushConfig) {
        Log.d(TAG, "init push, vivo");
        // Both calls go through PushClient.getInstance(context). This call runs before the listener below is passed
        // in.
        PushClient.getInstance(context).initialize();
        // The state code is logged but not checked, so a failure to turn on push shows up only in
        // the log.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public final void onStateChanged(int state) {
                Log.d(TAG, "turnOnPush " + state);
            }
        });
    }

    @Override
    public void onUnRegister(@NotNull Context context) {
        // Turning push off reports its state code to this listener, which only logs it, just as
        // with turnOnPush.
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public final void onStateChanged(int state) {
                Log.d(TAG, "turnOffPush " + state);
            }
        });
    }
}
