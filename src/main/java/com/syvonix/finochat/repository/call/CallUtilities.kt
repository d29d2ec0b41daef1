/*
 * Maps a call's state to a status text: the elapsed time while connected, otherwise a connecting,
 * ended, ringing or incoming video or audio string.
 */
package com.syvonix.finochat.repository.call

import android.content.Context
import com.syvonix.finochat.sdkcommon.R
import org.matrix.androidsdk.call.IMXCall

/** The texts a call screen shows for a call's state. */
object CallUtilities {

    @JvmStatic
    fun getCallStatus(context: Context, call: IMXCall?): String? {
        // No call gives no text.
        call ?: return null
        return when (call.callState) {
            IMXCall.CALL_STATE_CONNECTED -> {
                val elapsed = call.callElapsedTime
                // A negative elapsed time gives the plain connected text instead of a clock.
                if (elapsed < 0) context.getString(R.string.call_connected) else formatSecondsToHMS(elapsed)
            }
            IMXCall.CALL_STATE_CREATE_ANSWER, IMXCall.CALL_STATE_CONNECTING -> context.getString(R.string.call_connecting)
            IMXCall.CALL_STATE_ENDED -> context.getString(R.string.call_ended)
            else -> when {
                !call.isIncoming -> context.getString(R.string.call_ringing)
                call.isVideo -> context.getString(R.string.call_incoming_video)
                else -> context.getString(R.string.call_incoming_audio)
            }
        }
    }

    /** 3725 seconds give "01:02:05". */
    @JvmStatic
    fun formatSecondsToHMS(seconds: Long): String =
        String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}
