package com.syvonix.finochat.utils

/** Media lengths as shown in messages. */
object MediaMetaDataUtils {
    /** "m:ss" of a length in milliseconds. */
    @JvmStatic
    fun formatDuration(ms: Long): String {
        val seconds = ms / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }

    @JvmStatic
    fun formatDuration(ms: Int): String = formatDuration(ms.toLong())
}
