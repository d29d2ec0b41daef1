/*
 * Drives the video-call screen: it binds the activity's call views to the call held by the view
 * model and keeps the on-screen controls in step with the call's state. In onCreate it installs a
 * call listener that pushes each state into the view model's callState LiveData. Observers of that
 * LiveData and of the mic, speaker and camera switches then set the button layouts and the button
 * looks, while the toggle clicks change the audio or camera and write the new switch value. A
 * five-second timer hides the top and bottom controls, and a tap on the video brings them back.
 * onStart attaches the shared render views. A touch listener drags the local preview and stores
 * its position as screen percentages in the shared layout configuration.
 */
package com.syvonix.finovideochat.widget.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.activity.SingleCallActivity
import com.syvonix.finovideochat.view.AvatarView
import com.syvonix.finovideochat.view.CallStatusText
import com.syvonix.finovideochat.view.CalleeNameText
import com.syvonix.finovideochat.view.btn.AnswerBtn
import com.syvonix.finovideochat.view.btn.CameraConversion
import com.syvonix.finovideochat.view.btn.CameraOnOff
import com.syvonix.finovideochat.view.btn.HangUpBtn
import com.syvonix.finovideochat.view.btn.MicBtn
import com.syvonix.finovideochat.view.btn.MinimizeBtn
import com.syvonix.finovideochat.view.btn.RefuseBtn
import com.syvonix.finovideochat.view.btn.SpeakerBtn
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel
import com.syvonix.finovideochat.widget.controller.base.BaseSingleCallUIController
import com.syvonix.finovideochat.widget.manager.VideoCallConfigurationManager
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import org.matrix.androidsdk.call.CallSoundsManager
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.call.MXCallListener

/**
 * The activity's layout must already hold every id looked up below when the controller is built,
 * because each lookup is stored in a property that is used or typed as non-null.
 */
class SingleVideoCallUIController(activity: SingleCallActivity, callViewModel: SingleCallViewModel) : BaseSingleCallUIController(activity, callViewModel) {

    companion object {
        /**
         * Animation lengths and the hide delay are in milliseconds; VIDEO_FADING_TIMER is the 5000
         * ms wait before the edge controls fade out.
         */
        private const val FADE_OUT_DURATION = 250
        private const val FADE_IN_DURATION = 250
        private const val VIDEO_FADING_TIMER = 5000
    }

    /**
     * The timer and its task are both set only while a fade-out is pending;
     * stopVideoFadingEdgesScreenTimer clears both together.
     */
    private var videoFadingEdgesTimer: Timer? = null
    private var videoFadingEdgesTimerTask: TimerTask? = null

    private val videoCallViewLayout = activity.findViewById<RelativeLayout>(R.id.videoCallViewLayout)

    /**
     * Property initializers and init blocks run in declaration order, so this block runs after
     * videoCallViewLayout is assigned; above that property it would read an unassigned field.
     */
    init {
        videoCallViewLayout.visibility = View.VISIBLE
    }

    internal val minimizeBtn: MinimizeBtn = activity.findViewById(R.id.video_minimizeBtn)
    internal val videoCallInfoLayout: RelativeLayout = activity.findViewById(R.id.videoCallInfoLayout)
    internal val avatarView: AvatarView = activity.findViewById(R.id.video_avatar)
    private val calleeNameText: CalleeNameText = activity.findViewById(R.id.video_calleeName)
    private val callStatusText: CallStatusText = activity.findViewById(R.id.video_callStatus)
    internal val btnLayout: RelativeLayout = activity.findViewById(R.id.videoBtnLayout)
    private val onReadyBtnLayout: RelativeLayout = activity.findViewById(R.id.rl_video_onReady_btn)
    private val onIncomingBtnLayout: RelativeLayout = activity.findViewById(R.id.rl_video_onIncoming_btn)
    private val micBtn: MicBtn = activity.findViewById(R.id.video_onReady_micBtn)
    private val speakerBtn: SpeakerBtn = activity.findViewById(R.id.video_onReady_speakerBtn)
    internal val hangUpBtn: HangUpBtn = activity.findViewById(R.id.video_onReady_hangUpBtn)
    private val refuseBtn: RefuseBtn = activity.findViewById(R.id.video_onIncoming_refuseBtn)
    private val answerBtn: AnswerBtn = activity.findViewById(R.id.video_onIncoming_answerBtn)
    private val cameraOnIncomingBtn: CameraOnOff = activity.findViewById(R.id.video_onIncoming_cameraOnOff)
    private val cameraOnReadyBtn: CameraOnOff = activity.findViewById(R.id.video_onReady_cameraOnOff)
    private val cameraConversionBtn: CameraConversion = activity.findViewById(R.id.video_onReady_cameraConversion)

    /**
     * Does nothing when the view already has the target alpha, so repeated hide or show calls do
     * not restart an animation. Only 0 and 1 are passed in this class.
     */
    internal fun fadeVideoEdge(view: View, alpha: Float, duration: Int) {
        if (alpha != view.alpha) {
            // A view fading in is shown from the start, so the fade itself is seen.
            if (0F != alpha) view.visibility = View.VISIBLE
            view.animate()
                .alpha(alpha)
                .setDuration(duration.toLong())
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // A fully faded view becomes GONE so it stops taking touches.
                        view.visibility = if (0F == alpha) View.GONE else View.VISIBLE
                    }
                })
        }
    }

    /**
     * Moves the shared full-screen and pip render views into video_callViewLayout at index 0, so
     * they sit beneath the overlay controls. A view that is already in that layout is left alone.
     * When both views are added in one pass, the pip view ends up at index 0, below the
     * full-screen view.
     */
    private fun initCallView() {
        val fullScreenView = VideoCallConfigurationManager.mFullScreenRTCView
        if (fullScreenView != null) {
            val parentLayout: RelativeLayout? = videoCallViewLayout.findViewById(R.id.video_callViewLayout)
            val fullScreenLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            fullScreenLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            if (fullScreenView.parent != null) {
                if (fullScreenView.parent != parentLayout) {
                    (fullScreenView.parent as ViewGroup).removeView(fullScreenView)
                    parentLayout?.addView(fullScreenView, 0, fullScreenLayoutParams)
                }
            } else {
                parentLayout?.addView(fullScreenView, 0, fullScreenLayoutParams)
            }
            callViewModel.call?.setVisibility(View.VISIBLE)
        }

        val mPipRTCView = VideoCallConfigurationManager.mPipRTCView
        if (mPipRTCView != null) {
            val parentLayout: RelativeLayout? = videoCallViewLayout.findViewById(R.id.video_callViewLayout)
            val pipLayoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            pipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            if (mPipRTCView.parent != null) {
                if (mPipRTCView.parent != parentLayout) {
                    (mPipRTCView.parent as ViewGroup).removeView(mPipRTCView)
                    parentLayout?.addView(mPipRTCView, 0, pipLayoutParams)
                }
            } else {
                parentLayout?.addView(mPipRTCView, 0, pipLayoutParams)
            }
            callViewModel.call?.setVisibility(View.VISIBLE)
        }

        // Applies the same shared configuration that the touch listener edits, so the local
        // preview starts where it was last dragged.
        callViewModel.call?.updateLocalVideoRendererPosition(
            VideoCallConfigurationManager.videoLayoutConfiguration
        )

        // This layout also has a click listener. onTouch returns true only for a drag that starts
        // inside the preview, so every other tap still reaches the click handler.
        videoCallViewLayout.setOnTouchListener(mainViewTouchListener)
    }

    // timer to fade out video chat lower & upper edges
    internal fun startVideoFadingEdgesScreenTimer() {
        // Cancelling any pending timer first means only one fade-out is ever scheduled, and each
        // call restarts the full 5000 ms countdown.
        stopVideoFadingEdgesScreenTimer()

        try {
            videoFadingEdgesTimer = Timer()
            videoFadingEdgesTimerTask = object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's own background thread, so the view
                    // changes are posted to the UI thread. Clearing the timer there lets the next
                    // start create a fresh one.
                    activity.runOnUiThread {
                        stopVideoFadingEdgesScreenTimer()
                        fadeVideoEdge(minimizeBtn, 0f, FADE_OUT_DURATION)
                        fadeVideoEdge(videoCallInfoLayout, 0f, FADE_OUT_DURATION)
                        fadeVideoEdge(btnLayout, 0f, FADE_OUT_DURATION)
                    }
                }
            }

            videoFadingEdgesTimer!!.schedule(videoFadingEdgesTimerTask, VIDEO_FADING_TIMER.toLong())
        } catch (e: Throwable) {
            stopVideoFadingEdgesScreenTimer()
            fadeVideoEdge(minimizeBtn, 0f, FADE_OUT_DURATION)
            fadeVideoEdge(videoCallInfoLayout, 0f, FADE_OUT_DURATION)
            fadeVideoEdge(btnLayout, 0f, FADE_OUT_DURATION)
        }
    }

    /**
     * The two camera on/off buttons are not given the call here; their look comes only from the
     * cameraSwitch observers in onCreate.
     */
    override fun initViewsWithCall() {
        minimizeBtn.init(callViewModel.call)
        avatarView.init(callViewModel.call)
        calleeNameText.init(callViewModel.call)
        callStatusText.init(callViewModel.call)
        micBtn.init(callViewModel.call)
        speakerBtn.init(callViewModel.call)
        hangUpBtn.init(callViewModel.call)
        refuseBtn.init(callViewModel.call)
        answerBtn.init(callViewModel.call)
        cameraConversionBtn.init(callViewModel.call)
    }

    override fun onCreate() {
        super.onCreate()
        // An outgoing call, or a missing call, shows "cancel" on the hang-up button until the
        // connected state switches it to the hang-up label.
        if (callViewModel.call?.isIncoming != true) {
            hangUpBtn.findViewById<TextView>(R.id.pictureTextBtn_label).setText(R.string.cancel)
        }

        // State callbacks may arrive off the main thread, which is why the state goes in through
        // postValue and the view work goes through runOnUiThread.
        callViewModel.setCallListener(object : MXCallListener() {
            override fun onStateDidChange(state: String) {
                callViewModel.callState.postValue(state)
                activity.runOnUiThread {
                    when (state) {
                        IMXCall.CALL_STATE_CONNECTED -> {
                            startVideoFadingEdgesScreenTimer()

                            // re-apply the audio settings shortly after the call is connected
                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                .subscribe {
                                    CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext)
                                        .setMicrophoneMute(!callViewModel.micSwitch.value!!)
                                    CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext)
                                        .setCallSpeakerphoneOn(callViewModel.speakerSwitch.value!!)
                                    Handler(Looper.getMainLooper()).post {
                                        callViewModel.call?.updateLocalVideoRendererPosition(
                                            VideoCallConfigurationManager.videoLayoutConfiguration
                                        )
                                    }
                                }

                            if (callViewModel.call?.isIncoming != true) {
                                hangUpBtn.findViewById<TextView>(R.id.pictureTextBtn_label).setText(R.string.finovideochat_hangup)
                            }
                            // cameraSwitch true means the camera is on, so recording is muted
                            // exactly when the switch is false.
                            callViewModel.call?.muteVideoRecording(!callViewModel.cameraSwitch.value!!)
                            // The avatar is hidden once connected so the video shows through.
                            avatarView.visibility = View.INVISIBLE
                        }
                    }
                }
            }

        })

        avatarView.setAvatarView(callViewModel.friendUserId)
        callStatusText.startAutoRefresh()
        // The answer/refuse row shows only for an incoming call that is neither connected nor
        // ended. For example, incoming while ringing shows it, and incoming once connected hides
        // it.
        callViewModel.callState.observe(activity) {
            onIncomingBtnLayout.visibility = if (callViewModel.call?.isIncoming == true &&
                (it != IMXCall.CALL_STATE_CONNECTED &&
                        it != IMXCall.CALL_STATE_ENDED)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        // The in-call row always shows for an outgoing call, or when there is no call. An incoming
        // call shows it only once connected.
        callViewModel.callState.observe(activity) {
            onReadyBtnLayout.visibility =
                when {
                    callViewModel.call?.isIncoming != true ->
                        View.VISIBLE
                    it == IMXCall.CALL_STATE_CONNECTED ->
                        View.VISIBLE
                    it == IMXCall.CALL_STATE_ENDED -> View.INVISIBLE
                    else -> View.INVISIBLE
                }

        }

        // The toggle reads the real mute state from CallSoundsManager rather than micSwitch, so a
        // click always flips the actual state and brings the switch back in line. micSwitch true
        // means the microphone is live.
        micBtn.setOnClickListener {
            if (CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext).isMicrophoneMute) {
                CallSoundsManager.getSharedInstance(micBtn.context).setMicrophoneMute(false)
                callViewModel.micSwitch.value = true
            } else {
                CallSoundsManager.getSharedInstance(micBtn.context).setMicrophoneMute(true)
                callViewModel.micSwitch.value = false
            }
        }
        // This observer and the other switch observers below use !!, so these switches must never
        // be set to null.
        callViewModel.micSwitch.observe(activity) {
            micBtn.initView(true, it!!)
        }

        // Like the mic toggle, this flips the speakerphone's actual state and records it in
        // speakerSwitch, where true means the speakerphone is on.
        speakerBtn.setOnClickListener {
            if (CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext).isSpeakerphoneOn) {
                CallSoundsManager.getSharedInstance(speakerBtn.context).setCallSpeakerphoneOn(false)
                callViewModel.speakerSwitch.value = false
            } else {
                CallSoundsManager.getSharedInstance(speakerBtn.context).setCallSpeakerphoneOn(true)
                callViewModel.speakerSwitch.value = true
            }
        }
        callViewModel.speakerSwitch.observe(activity) {
            speakerBtn.initView(it!!)
        }
        // Both camera buttons run the same toggle on the call and write the same cameraSwitch.
        // Because each button observes that switch, a click on either one updates both.
        cameraOnReadyBtn.setOnClickListener {
            if (callViewModel.call?.isVideoRecordingMuted == true) {
                callViewModel.call?.muteVideoRecording(false)
                callViewModel.cameraSwitch.value = true
            } else {
                callViewModel.call?.muteVideoRecording(true)
                callViewModel.cameraSwitch.value = false
            }
        }
        callViewModel.cameraSwitch.observe(activity) {
            cameraOnReadyBtn.initView(it!!)
        }

        cameraOnIncomingBtn.setOnClickListener {
            if (callViewModel.call?.isVideoRecordingMuted == true) {
                callViewModel.call?.muteVideoRecording(false)
                callViewModel.cameraSwitch.value = true
            } else {
                callViewModel.call?.muteVideoRecording(true)
                callViewModel.cameraSwitch.value = false
            }
        }
        callViewModel.cameraSwitch.observe(activity) {
            cameraOnIncomingBtn.initView(it!!)
        }

        // The minimize button's alpha stands for all three edge views. Anything below 1, including
        // a half-finished fade, counts as hidden and fades them in. Showing them also restarts the
        // auto-hide timer.
        videoCallViewLayout.setOnClickListener {
            if (minimizeBtn.alpha == 1F) {
                fadeVideoEdge(minimizeBtn, 0f, FADE_OUT_DURATION)
                fadeVideoEdge(videoCallInfoLayout, 0f, FADE_OUT_DURATION)
                fadeVideoEdge(btnLayout, 0f, FADE_OUT_DURATION)
            } else {
                fadeVideoEdge(minimizeBtn, 1f, FADE_IN_DURATION)
                fadeVideoEdge(videoCallInfoLayout, 1f, FADE_IN_DURATION)
                fadeVideoEdge(btnLayout, 1f, FADE_IN_DURATION)
                startVideoFadingEdgesScreenTimer()
            }
        }

        // initial states
        callViewModel.callState.value = callViewModel.call?.callState
        // Setting these values feeds the observers registered above; LiveData delivers them once
        // the activity is at least started. micSwitch is the inverse of the current mute state.
        callViewModel.micSwitch.value =
            !CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext).isMicrophoneMute
        callViewModel.speakerSwitch.value =
            CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext).isSpeakerphoneOn
        // The camera counts as on unless the call reports its recording muted, so a null call
        // starts with the camera on.
        callViewModel.cameraSwitch.value = callViewModel.call?.isVideoRecordingMuted != true
    }

    override fun onStart() {
        super.onStart()
        // The render views are reattached on every start, so a view that was moved to another
        // parent is brought back before it is shown.
        initCallView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Auto refresh is started in onCreate and must be stopped here, as must the fade timer.
        callStatusText.stopAutoRefresh()
        // Stops the fade timer so its task cannot post view changes after the screen is gone.
        stopVideoFadingEdgesScreenTimer()
    }

    /**
     * This can be called any number of times; it acts only while a timer exists.
     */
    fun stopVideoFadingEdgesScreenTimer() {
        if (videoFadingEdgesTimer != null) {
            videoFadingEdgesTimer?.cancel()
            videoFadingEdgesTimer = null
            videoFadingEdgesTimerTask = null
        }
    }

    /**
     * startX and startY hold the pointer position from the last handled event. previewRect is
     * non-null only while a drag is in progress.
     */
    private val mainViewTouchListener = object : View.OnTouchListener {

        private var startX = 0
        private var startY = 0
        private var previewRect: Rect? = null

        // Turns the percentage-based configuration into screen pixels with integer math. For
        // example, with mX 70, mWidth 25 and a width of 1080, left = 756 and right = 95 * 1080 /
        // 100 = 1026.
        private fun computePreviewRect(): Rect {
            val configuration = VideoCallConfigurationManager.videoLayoutConfiguration
            val displayMetrics = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val left = configuration.mX * width / 100
            val right = (configuration.mX + configuration.mWidth) * width / 100
            val top = configuration.mY * height / 100
            val bottom = (configuration.mY + configuration.mHeight) * height / 100

            return Rect(left, top, right, bottom)
        }

        // Shifts the held rectangle by the delta while keeping its size, clamps it to the screen,
        // and writes only the new position back as whole percentages. For example, with a width of
        // 1080, a left of 756, a preview width of 270 and dx 400, right would be 1426, so it is
        // clamped to 1080 and left becomes 810. mX = 810 * 100 / 1080 = 75.
        private fun updatePreviewFrame(dx: Int, dy: Int) {
            val configuration = VideoCallConfigurationManager.videoLayoutConfiguration
            val displayMetrics = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

            previewRect!!.let {
                val previewWidth = it.width()
                val previewHeight = it.height()

                // The left and top edges are clamped at 0 first; the right and bottom checks below
                // then pull the rectangle back inside the screen, keeping its size.
                it.left = Math.max(0, it.left + dx)
                it.right = it.left + previewWidth

                it.top = Math.max(0, it.top + dy)
                it.bottom = it.top + previewHeight

                if (it.right > width) {
                    it.right = width
                    it.left = it.right - previewWidth
                }

                if (it.bottom > height) {
                    it.bottom = height
                    it.top = it.bottom - previewHeight
                }

                // Integer division drops the fraction, so the stored position can sit up to one
                // percent short of the dragged pixel position. mWidth and mHeight are never
                // changed here.
                configuration.mX = it.left * 100 / width
                configuration.mY = it.top * 100 / height
                configuration.mDisplayWidth = width
                configuration.mDisplayHeight = height
                callViewModel.call?.updateLocalVideoRendererPosition(configuration)
            }
        }

        // Dragging works only during a connected video call. A DOWN inside the preview starts a
        // drag and a MOVE moves it. Any other action, such as UP or CANCEL, ends the drag and
        // returns false.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (callViewModel.call?.isVideo == true &&
                TextUtils.equals(
                    IMXCall.CALL_STATE_CONNECTED,
                    callViewModel.call?.callState
                )
            ) {
                val action = event.action
                val x = event.x.toInt()
                val y = event.y.toInt()

                if (action == MotionEvent.ACTION_DOWN) {
                    val rect = computePreviewRect()
                    if (rect.contains(x, y)) {
                        previewRect = rect
                        startX = x
                        startY = y

                        return true
                    }
                    // A DOWN outside the preview is not consumed, so the tap can reach the
                    // layout's click listener.
                    return false
                } else if (previewRect != null && action == MotionEvent.ACTION_MOVE) {
                    // The delta is measured from the previous MOVE, not from the DOWN, because the
                    // start point is reset after each update.
                    updatePreviewFrame(x - startX, y - startY)
                    startX = x
                    startY = y

                    return true
                }
                previewRect = null
            }
            return false
        }
    }

}
