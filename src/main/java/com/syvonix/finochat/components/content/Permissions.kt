package com.syvonix.finochat.components.content

import android.annotation.SuppressLint
import android.app.Activity
import permission.RxPermissions

/** Asks for the permissions the app lacks: onGranted once all are given, else onRefused. */
@SuppressLint("CheckResult")
fun checkPermissions(activity: Activity, vararg permissions: String, onGranted: () -> Unit, onRefused: () -> Unit) {
    RxPermissions(activity).request(*permissions).subscribe { granted -> if (granted) onGranted() else onRefused() }
}

@JvmName("checkPermissionsOf")
fun Activity.checkPermissions(vararg permissions: String, onGranted: () -> Unit, onDenied: () -> Unit) =
        checkPermissions(this, *permissions, onGranted = onGranted, onRefused = onDenied)
