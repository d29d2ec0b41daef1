package com.syvonix.finochat.mine.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.repository.Preferences
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import java.io.File
import java.util.Locale

/**
 * The settings screen's data: the new-message notification switch and the app's cache.
 */
class SettingViewModel : ViewModel() {

    val isNotificationRemined: Observable<Boolean>
        get() = Observable.fromCallable { Preferences.notificationRemind }

    /** Saves the switch and gives back the value now in force. */
    fun updateIsNotificationRemined(remind: Boolean): ObservableSource<Boolean> =
        Observable.fromCallable {
            Preferences.notificationRemind = remind
            Preferences.notificationRemind
        }

    fun clearCache(context: Context): Single<Boolean> =
        Single.fromCallable { context.cacheDir.listFiles().orEmpty().all { it.deleteRecursively() } }

    /** The cache's size, e.g. "0B", "12.3KB", "4.5MB". */
    fun cacheSize(context: Context): Observable<String> =
        Observable.fromCallable { formatSize(size(context.cacheDir)) }

    private fun size(file: File): Long =
        if (file.isDirectory) file.listFiles().orEmpty().sumOf { size(it) } else file.length()

    companion object {
        fun formatSize(bytes: Long): String = when {
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", bytes / 1024.0)
            else -> String.format(Locale.US, "%.1fMB", bytes / 1024.0 / 1024.0)
        }
    }
}
