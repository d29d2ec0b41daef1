package com.syvonix.finochat.utils;

import android.os.Build;

public final class AppUtils {
    private AppUtils() {}

    /** The device's name as its maker and model give it. */
    public static String getDeviceDisplayName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
