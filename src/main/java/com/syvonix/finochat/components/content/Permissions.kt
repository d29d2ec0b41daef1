package com.syvonix.finochat.components.content

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runs onGranted when the app holds all the permissions, else onRefused. */
fun checkPermissions(activity: Activity, vararg permissions: String, onGranted: () -> Unit, onRefused: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) onGranted() else onRefused()
}

@JvmName("checkPermissionsOf")
fun Activity.checkPermissions(vararg permissions: String, onGranted: () -> Unit, onDenied: () -> Unit) =
        checkPermissions(this, *permissions, onGranted = onGranted, onRefused = onDenied)
