package com.syvonix.finochatmessage.roommenu

import android.content.Context

/** Which received voice messages were played, kept on the device. */
class AudioReadRepository(context: Context) {
    private val preferences = context.getSharedPreferences("audio_read", Context.MODE_PRIVATE)

    fun isRead(eventId: String): Boolean = preferences.getBoolean(eventId, false)

    fun markRead(eventId: String) = preferences.edit().putBoolean(eventId, true).apply()
}
