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
