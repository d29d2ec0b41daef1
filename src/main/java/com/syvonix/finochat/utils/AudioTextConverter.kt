/*
 * Converts a bound voice message to text through SpeechService and reports progress to a listener.
 * The result, failure and in-progress sets live in the companion object, keyed by the message URL,
 * so every converter shares them, and a converter bound again to the same message sees its earlier
 * status. Call bind before audioToText; the speech callbacks are posted to the main thread, where
 * done records the outcome.
 */
package com.syvonix.finochat.utils

import android.os.Handler
import android.os.Looper
import org.matrix.androidsdk.rest.model.message.AudioMessage
import speech.SpeechService

/** Turns one voice message into text through the speech service; results are kept per message. */
class AudioTextConverter {
    companion object {
        private val results = mutableMapOf<String, String>()
        private val failed = mutableSetOf<String>()
        private val converting = mutableSetOf<String>()
    }

    private var message: AudioMessage? = null
    private var listener: ConvertEventListener? = null

    val convertStatus: ConvertStatus
        get() {
            // A URL in results wins over the other sets; with no bound message or no URL the
            // status is IDLE.
            val url = message?.url ?: return ConvertStatus.IDLE
            return when (url) {
                in results -> ConvertStatus.SUCCESS
                in converting -> ConvertStatus.CONVERTING
                in failed -> ConvertStatus.FAILURE
                else -> ConvertStatus.IDLE
            }
        }

    val convertedText: String?
        get() = message?.url?.let { results[it] }

    fun bind(message: AudioMessage, listener: ConvertEventListener) {
        this.message = message
        this.listener = listener
    }

    fun audioToText() {
        val audio = message ?: return
        val url = audio.url ?: return
        if (url in converting) return
        // Clearing an earlier failure lets a retry report CONVERTING instead of FAILURE.
        failed.remove(url)
        converting.add(url)
        listener?.onConvertStatusChanged(ConvertStatus.CONVERTING, null)
        val main = Handler(Looper.getMainLooper())
        SpeechService.getInstance().recognize(url, audio.mimeType, object : SpeechService.Callback {
            override fun onResult(text: String) = main.post { done(audio, url, text) }.let { }
            override fun onError(reason: String) = main.post { done(audio, url, null) }.let { }
        })
    }

    private fun done(audio: AudioMessage, url: String, text: String?) {
        converting.remove(url)
        if (text != null) results[url] = text else failed.add(url)
        // Compared by identity: if the converter was rebound to another message meanwhile, the
        // outcome is stored but the listener is not told.
        if (message === audio) {
            listener?.onConvertStatusChanged(if (text != null) ConvertStatus.SUCCESS else ConvertStatus.FAILURE, text)
        }
    }
}
