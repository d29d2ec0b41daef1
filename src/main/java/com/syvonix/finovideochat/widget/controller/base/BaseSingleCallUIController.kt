/*
 * Drives the single call screen: the activity forwards its lifecycle callbacks here, and
 * subclasses build the call-specific views in initViewsWithCall. onCreate starts a ready call once
 * permissions are granted and listens for an event that closes the screen. onStart and onStop swap
 * between this screen and the floating call window, which is hidden while the activity is started
 * and shown after it stops. Call listeners are attached only between onStart and onStop.
 */
package com.syvonix.finovideochat.widget.controller.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finovideochat.activity.SingleCallActivity
import com.syvonix.finovideochat.model.FinishSingleCallActivityEvent
import com.syvonix.finovideochat.model.SingleCall
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel
import com.syvonix.finovideochat.widget.manager.CallFloatingManager
import com.syvonix.finovideochat.widget.manager.VideoCallConfigurationManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.call.VideoLayoutConfiguration
import org.matrix.androidsdk.util.Log

abstract class BaseSingleCallUIController(val activity: SingleCallActivity, val callViewModel: SingleCallViewModel) {

    @SuppressLint("CheckResult")
    open fun onCreate() {
        // Only a call still in the ready state is started, so running onCreate for a call that has
        // left that state skips the floating window setup and the place or answer step.
        if (callViewModel.call?.callState == IMXCall.CALL_STATE_READY) {
            CallFloatingManager.createFloatingWindow(activity, SingleCall(callViewModel.call))
            // Stays null for voice calls, so only video calls get the shared layout configuration.
            var videoLayoutConfiguration: VideoLayoutConfiguration? = null
            if (callViewModel.call?.isVideo == true) {
                videoLayoutConfiguration = VideoCallConfigurationManager.videoLayoutConfiguration
            }
            // Voice calls need only the microphone, while video calls also need the camera.
            val permissions = if (callViewModel.call?.isVideo == true) {
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            } else {
                arrayOf(Manifest.permission.RECORD_AUDIO)
            }
            // Once permission is granted, an incoming call is answered and an outgoing one placed;
            // a denial hangs up the call.
            activity.checkPermissions(*permissions, onGranted = {
                if (callViewModel.call?.isIncoming == true) {
                    callViewModel.call?.launchIncomingCall(videoLayoutConfiguration)
                } else {
                    callViewModel.call?.placeCall(videoLayoutConfiguration)
                }
            }, onDenied = {
                callViewModel.call?.hangup("应用权限不足")
            })
        }

        // Bound to the activity lifecycle. Events for other calls are ignored; a matching one
        // opens the call's room when it has a non-blank room id, clearing activities above it, and
        // then finishes the screen.
        RxBus.asObservable().filter { it is FinishSingleCallActivityEvent }.cast(FinishSingleCallActivityEvent::class.java).bindToLifecycle(activity).subscribe({
            if (it.callId == callViewModel.call?.callId) {
                val roomId = callViewModel.call?.room?.roomId
                if (!roomId.isNullOrBlank()) {
                    ARouter.getInstance().build("/finoroom/roomActivity")
                            .withString("roomId", roomId)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation(activity)
                }
                activity.finish()
            }
        }, {
            Log.e("video", "observe FinishSingleCallActivityEvent : ${it.localizedMessage}")
        })

        // Runs last, after the call has been started and the finish event subscribed.
        initViewsWithCall()
    }

    @SuppressLint("CheckResult")
    open fun onStart() {
        callViewModel.addCallListener()
        // The activity is in front, so the floating window is hidden.
        CallFloatingManager.hide(SingleCall(callViewModel.call))
    }

    open fun onResume() {
    }

    fun onPause() {
    }

    @SuppressLint("CheckResult")
    open fun onStop() {
        callViewModel.removeCallListener()
        // Once the screen leaves the foreground, the floating window shows the call instead.
        CallFloatingManager.show(activity, SingleCall(callViewModel.call))

    }

    open fun onDestroy() {
    }

    @SuppressLint("NewApi")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are handled only by the floating window manager.
        CallFloatingManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    abstract fun initViewsWithCall()

}
