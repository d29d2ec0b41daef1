package com.syvonix.finochat.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/** The permission to draw windows over other apps (the call's floating window). */
object FloatWindowPermissionHelper {
    const val REQUEST_CODE = 1111

    fun checkPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Opens the system's overlay setting of this app; the result comes back with REQUEST_CODE. */
    fun toOverLayPermissionActivity(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_CODE)
    }
}
