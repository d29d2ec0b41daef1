/*
 * Wakes the device screen for a call display. It looks up the system PowerManager, creates a
 * full-brightness wake lock that turns the screen on when acquired, then acquires it with a
 * timeout and releases it at once.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;
import android.os.PowerManager;

import org.jetbrains.annotations.NotNull;

public final class CallDisplayManagerKt {
    /**
     * 点亮屏幕
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static final void wakeUpScreen(@NotNull Context context) {
        Object systemService = context.getSystemService(Context.POWER_SERVICE);
        // The instanceof test also covers a null service result, so a missing PowerManager leaves
        // the method as a no-op.
        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
        if (powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "CallDisplayManager");
            if (wakeLock != null) {
                // The 6000 ms timeout bounds how long the lock can stay held; the release on the
                // next line drops it right away.
                wakeLock.acquire(6000L);
                wakeLock.release();
            }
        }
    }
}
