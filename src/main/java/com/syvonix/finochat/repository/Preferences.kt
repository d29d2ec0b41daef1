package com.syvonix.finochat.repository

import android.content.Context
import android.content.SharedPreferences
import com.syvonix.finochat.services.ServiceFactory

/**
 * The user's own settings on this device.
 */
object Preferences {
    private val preferences: SharedPreferences
        get() = ServiceFactory.getInstance().sessionManager.applicationContext
            .getSharedPreferences("fino_preferences", Context.MODE_PRIVATE)

    /** Index into ThemeKit.fontStyles; 1 is the normal size. */
    var fontStyle: Int
        get() = preferences.getInt("fontStyle", 1)
        set(value) = preferences.edit().putInt("fontStyle", value).apply()

    /** Index into ThemeKit.themes. */
    var theme: Int
        get() = preferences.getInt("theme", 0)
        set(value) = preferences.edit().putInt("theme", value).apply()

    var notificationRemind: Boolean
        get() = preferences.getBoolean("notificationRemind", true)
        set(value) = preferences.edit().putBoolean("notificationRemind", value).apply()

    /** Voice messages play through the earpiece rather than the speaker. */
    var handsetMode: Boolean
        get() = preferences.getBoolean("handsetMode", false)
        set(value) = preferences.edit().putBoolean("handsetMode", value).apply()

    fun isHandsetMode(): Boolean = handsetMode
}
