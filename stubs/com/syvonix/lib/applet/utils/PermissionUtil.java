/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.utils;

import android.app.Activity;

import com.syvonix.finochat.components.content.PermissionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Asks for runtime permissions through the app's permission facade; runs onGranted once all are given. */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, Function0<Unit> onGranted) {
        PermissionsKt.checkPermissions(activity, permissions, onGranted, () -> Unit.INSTANCE);
    }
}
