/*
 * Reacts to the lifecycle events of whichever call is currently the active single call: it opens
 * the call screen, stores the video views, plays end-of-call tones, shows error toasts and runs a
 * no-answer timer. The call is never held here; each use reads CallsManager's active single call,
 * so steps that use it are skipped when none is active. Two fields carry state between events.
 * hasConnected is set on CONNECTED and read by onCallEnd to pick a tone. disposable is the
 * 60-second hang-up timer, started on INVITE_SENT and cancelled on CONNECTED, on call end or on
 * error.
 */
package com.syvonix.finovideochat.widget.listener

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.widget.manager.CallsManager
import com.syvonix.finovideochat.widget.manager.VideoCallConfigurationManager
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.startEndBusyCallRing
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.startEndConnectedCallRing
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.startIngoingCallRing
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.stopSound
import com.syvonix.finovideochat.widget.manager.CallDisplayManagerKt.wakeUpScreen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import org.matrix.androidsdk.call.CallSoundsManager
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.call.IMXCallListener
import org.matrix.androidsdk.util.Log

/**
 * The context supplies toast strings, sound playback and screen wake-up for every handler.
 */
class BaseCallListener(private val context: Context) : IMXCallListener {
    /**
     * Becomes true on CONNECTED and is never reset in this class, so it decides which tone a later
     * peer hang-up plays.
     */
    private var hasConnected = false
    /**
     * Pending auto-hang-up timer, or null when none is scheduled; each handler that cancels it
     * also nulls it.
     */
    private var disposable: Disposable? = null

    /**
     * Resets audio and video to defaults (mic unmuted, speaker off, camera on) before any screen
     * is shown, then opens the call activity.
     */
    override fun onReady() {
        Log.i("video", "IMXCallListener - onReady")
        // 设置麦克风未静音状态
        CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.getApplicationContext()).setMicrophoneMute(false)
        // 设置免提通话状态
        CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.getApplicationContext()).setCallSpeakerphoneOn(false)
        // 设置摄像头有效状态
        call?.muteVideoRecording(false)
        // Incoming calls use the background start, outgoing calls the direct one; with no active
        // call the else branch passes null.
        if (call?.isIncoming() == true) {
            CallsManager.startSingleCallActivityBackground(call)
        } else {
            CallsManager.startSingleCallActivity(call)
        }
    }

    override fun onCallViewCreated(view: View?) {
        Log.i("video", "IMXCallListener - onCallViewCreated")
        // Only video calls store views. The unchecked cast throws if view is null or not a
        // RelativeLayout. Child order matters: index 0 becomes the full-screen view and index 1
        // the picture-in-picture view.
        if (call?.isVideo() == true) {
            VideoCallConfigurationManager.mCallView = view as RelativeLayout
            VideoCallConfigurationManager.mFullScreenRTCView = view.getChildAt(0)
            VideoCallConfigurationManager.mPipRTCView = view.getChildAt(1)
        }
    }

    override fun onCallAnsweredElsewhere() {
        Log.i("video", "IMXCallListener - onCallAnsweredElsewhere")
        CallsManager.showToast(context.getString(R.string.call_error_answered_elsewhere))
        // The call is cleared after the toast, so the local screen closes when another device
        // answered.
        CallsManager.clearSingleCall()
    }

    override fun onCallEnd(reason: Int) {
        // The timer is cancelled first, so it cannot fire hangup on a call that is already ending.
        disposable?.dispose()
        disposable = null
        when (reason) {
            IMXCall.END_CALL_REASON_PEER_HANG_UP -> {
                Log.i("video", "IMXCallListener - onCallEnd : END_CALL_REASON_PEER_HANG_UP")
                // For example, a peer hang-up after CONNECTED plays the connected-end tone, and
                // one before it, such as a declined invite, plays the busy tone. Both media
                // listeners are empty, so nothing follows playback.
                if (hasConnected) {
                    startEndConnectedCallRing(context, object : CallSoundsManager.OnMediaListener {
                        override fun onMediaCompleted() {}

                        override fun onMediaPlay() {}

                        override fun onMediaReadyToPlay() {}
                    })
                } else {
                    startEndBusyCallRing(context, object : CallSoundsManager.OnMediaListener {
                        override fun onMediaCompleted() {}

                        override fun onMediaPlay() {}

                        override fun onMediaReadyToPlay() {}
                    })
                }
            }
            IMXCall.END_CALL_REASON_USER_HIMSELF -> {
                Log.i("video", "IMXCallListener - onCallEnd : END_CALL_REASON_USER_HIMSELF")
            }
            else -> {
                Log.i("video", "IMXCallListener - onCallEnd : ELSE")
            }
        }
        // Runs for every end reason, including the user's own hang-up and unknown codes.
        CallsManager.clearSingleCall()
    }

    override fun onCallError(error: String?) {
        Log.d("video", "IMXCallListener - onCallError(): error=" + error)
        // Unlike onCallEnd, this cancels the timer but leaves the active call set.
        disposable?.dispose()
        disposable = null
        when (error) {
            IMXCall.CALL_ERROR_USER_NOT_RESPONDING -> {
                CallsManager.showToast(context.getString(R.string.call_error_user_not_responding))
            }
            IMXCall.CALL_ERROR_CAMERA_INIT_FAILED -> {
                CallsManager.showToast(context.getString(R.string.call_error_camera_init_failed))
            }
            IMXCall.CALL_ERROR_ICE_FAILED -> {
                CallsManager.showToast(context.getString(R.string.call_error_ice_failed))
            }
            else -> {
                // Unlisted codes are shown as their raw text, and a null error shows the fallback
                // message.
                CallsManager.showToast(error ?: "通话异常")
            }
        }
    }

    override fun onPreviewSizeChanged(width: Int, height: Int) {
        Log.i("video", "IMXCallListener - onPreviewSizeChanged")
    }

    override fun onStateDidChange(state: String?) {
        Log.i("video", "IMXCallListener - onStateDidChange : " + state)
        when (state) {
            IMXCall.CALL_STATE_WAIT_LOCAL_MEDIA -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_WAIT_LOCAL_MEDIA")
            }
            IMXCall.CALL_STATE_WAIT_CREATE_OFFER -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_WAIT_CREATE_OFFER")
            }
            IMXCall.CALL_STATE_INVITE_SENT -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_INVITE_SENT")
                // A timer still running from an earlier invite is cancelled before the new one.
                disposable?.dispose()
                disposable = null
                // Hang up automatically if the peer does not answer within 60 seconds
                disposable = Observable.just(0)
                    .delay(60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The call is read when the timer fires, so this hangs up whichever call
                        // is active at that moment, or does nothing if none is.
                        call?.hangup(IMXCall.CALL_ERROR_USER_NOT_RESPONDING)
                    }, Consumer {
                        Log.e("video", "IMXCallListener - onReady - 自动超时挂断失败", it)
                    })
            }
            IMXCall.CALL_STATE_RINGING -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_RINGING")
                // The ringtone plays only for incoming calls; the screen is woken either way.
                if (call?.isIncoming() == true) {
                    startIngoingCallRing(context)
                }
                wakeUpScreen(context)
            }
            IMXCall.CALL_STATE_CONNECTING -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_CONNECTING")
            }
            IMXCall.CALL_STATE_CONNECTED -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_CONNECTED")
                // The flag and timer change before stopSound, which ends any ringtone still
                // playing once media flows.
                hasConnected = true
                disposable?.dispose()
                disposable = null
                stopSound(context)
            }
            IMXCall.CALL_STATE_ENDED -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_ENDED")
            }
            else -> Log.i("video", "IMXCallListener - onStateDidChange - UNKNOWN STATE: " + state)
        }
    }

    /**
     * A getter rather than a stored value, so every access re-reads CallsManager and may give a
     * different call or null between events.
     */
    private val call: IMXCall?
        get() = CallsManager.getActiveSingleCall()
}
