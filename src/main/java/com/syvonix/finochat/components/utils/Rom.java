/*
 * Tells the phone maker's ROM by matching Build.MANUFACTURER and Build.BRAND against each family's
 * names.
 */
package com.syvonix.finochat.components.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which phone maker's ROM the app runs on, told by the device's maker and brand.
 */
public final class Rom {
    private Rom() {
    }

    private static boolean madeBy(String... makers) {
        // String.valueOf turns a null field into "null", and Locale.ROOT keeps lower-casing
        // independent of the device language.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ROOT);
        for (String maker : makers) {
            // A match on either the maker or the brand is enough, so a phone branded redmi counts
            // for isMiui.
            if (manufacturer.equals(maker) || brand.equals(maker)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return madeBy("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return madeBy("vivo", "iqoo");
    }

    public static boolean isEmui() {
        return madeBy("huawei", "honor");
    }

    public static boolean isOppo() {
        return madeBy("oppo", "realme", "oneplus");
    }
}
