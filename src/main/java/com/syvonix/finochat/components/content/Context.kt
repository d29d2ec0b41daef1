package com.syvonix.finochat.components.content

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Starts the app from its launcher again, as a new task on its own. */
fun Context.gotoLaunch() {
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
}

@SuppressLint("HardwareIds")
fun Context.androidId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/** The theme's action bar height in px. */
fun getActionBarSize(context: Context): Int {
    val value = android.util.TypedValue()
    return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
        android.util.TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics) else 0
}

/** The system status bar height in px (0 where the system names none). */
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
