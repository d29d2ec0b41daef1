/*
 * Drives the audio part of the one-to-one call screen from a SingleCallViewModel. It binds each
 * view to the call and copies call state changes into the view model's callState. It also swaps
 * between the incoming row (answer/refuse) and the in-call row (mic/speaker/hang-up). The real mic
 * and speaker settings live in the shared CallSoundsManager, and micSwitch and speakerSwitch
 * mirror them to draw the buttons. The call listener writes state with postValue and does its UI
 * work through runOnUiThread, so it can be invoked off the main thread.
 */
package com.syvonix.finovideochat.widget.controller

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.activity.SingleCallActivity
import com.syvonix.finovideochat.view.AvatarView
import com.syvonix.finovideochat.view.CallStatusText
import com.syvonix.finovideochat.view.CalleeNameText
import com.syvonix.finovideochat.view.btn.AnswerBtn
import com.syvonix.finovideochat.view.btn.HangUpBtn
import com.syvonix.finovideochat.view.btn.MicBtn
import com.syvonix.finovideochat.view.btn.MinimizeBtn
import com.syvonix.finovideochat.view.btn.RefuseBtn
import com.syvonix.finovideochat.view.btn.SpeakerBtn
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel
import com.syvonix.finovideochat.widget.controller.base.BaseSingleCallUIController
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.matrix.androidsdk.call.CallSoundsManager
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.call.MXCallListener

/** The audio call screen: the other user, the call's state and time, mic, speaker, answer/refuse/hang-up. */
class SingleAudioCallUIController(activity: SingleCallActivity, callViewModel: SingleCallViewModel) : BaseSingleCallUIController(activity, callViewModel) {

    init {
        activity.findViewById<RelativeLayout>(R.id.audioCallViewLayout).visibility = View.VISIBLE
    }

    private val minimizeBtn: MinimizeBtn = activity.findViewById(R.id.audio_minimizeBtn)
    private val avatarView: AvatarView = activity.findViewById(R.id.audio_avatar)
    private val calleeNameText: CalleeNameText = activity.findViewById(R.id.audio_calleeName)
    private val callStatusText: CallStatusText = activity.findViewById(R.id.audio_callStatus)
    private val onReadyBtnLayout: RelativeLayout = activity.findViewById(R.id.rl_audio_onReady_btn)
    private val onIncomingBtnLayout: RelativeLayout = activity.findViewById(R.id.rl_audio_onIncoming_btn)
    private val micBtn: MicBtn = activity.findViewById(R.id.audio_onReady_micBtn)
    private val speakerBtn: SpeakerBtn = activity.findViewById(R.id.audio_onReady_speakerBtn)
    private val hangUpBtn: HangUpBtn = activity.findViewById(R.id.audio_onReady_hangUpBtn)
    private val refuseBtn: RefuseBtn = activity.findViewById(R.id.audio_onIncoming_refuseBtn)
    private val answerBtn: AnswerBtn = activity.findViewById(R.id.audio_onIncoming_answerBtn)

    /**
     * Fetched from the session manager's application context on every use instead of being held in
     * a field.
     */
    private val sounds: CallSoundsManager
        get() = CallSoundsManager.getSharedInstance(ServiceFactory.getInstance().sessionManager.applicationContext)

    /**
     * Every view gets the same call object, and each gets null if the view model has no call.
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
    }

    override fun onCreate() {
        super.onCreate()
        // A null call counts as outgoing, so the hang-up button reads cancel and the in-call row
        // shows.
        val incoming = callViewModel.call?.isIncoming == true
        if (!incoming) {
            hangUpBtn.findViewById<TextView>(R.id.pictureTextBtn_label).setText(R.string.cancel)
        }

        // On connect this listener also switches the hang-up label from cancel back to hang up.
        callViewModel.setCallListener(object : MXCallListener() {
            override fun onStateDidChange(state: String) {
                callViewModel.callState.postValue(state)
                activity.runOnUiThread {
                    if (state == IMXCall.CALL_STATE_CONNECTED) {
                        // re-apply the audio settings shortly after the call is connected
                        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe {
                            // micSwitch is true when the mic is on, so it is negated to give the
                            // mute flag. Both switches are seeded at the end of onCreate, and !!
                            // throws if either is still null.
                            sounds.setMicrophoneMute(!callViewModel.micSwitch.value!!)
                            sounds.setCallSpeakerphoneOn(callViewModel.speakerSwitch.value!!)
                        }
                        hangUpBtn.findViewById<TextView>(R.id.pictureTextBtn_label).setText(R.string.finovideochat_hangup)
                    }
                }
            }
        })

        avatarView.setAvatarView(callViewModel.friendUserId)
        callStatusText.startAutoRefresh()
        callViewModel.callState.observe(activity) {
            val connected = it == IMXCall.CALL_STATE_CONNECTED
            // For example, an incoming call that is ringing is incoming, not connected and not
            // ended, so answer/refuse shows and the in-call row hides; on connect they swap. An
            // incoming call that ends unanswered hides both rows.
            onIncomingBtnLayout.visibility = if (incoming && !connected && it != IMXCall.CALL_STATE_ENDED) View.VISIBLE else View.INVISIBLE
            onReadyBtnLayout.visibility = if (!incoming || connected) View.VISIBLE else View.INVISIBLE
        }

        // Toggles the real mute state first and then reads it back, so micSwitch shows what
        // CallSoundsManager reports, not what was requested.
        micBtn.setOnClickListener {
            sounds.setMicrophoneMute(!sounds.isMicrophoneMute)
            callViewModel.micSwitch.value = !sounds.isMicrophoneMute
        }
        callViewModel.micSwitch.observe(activity) { micBtn.initView(true, it!!) }
        speakerBtn.setOnClickListener {
            sounds.setCallSpeakerphoneOn(!sounds.isSpeakerphoneOn)
            callViewModel.speakerSwitch.value = sounds.isSpeakerphoneOn
        }
        callViewModel.speakerSwitch.observe(activity) { speakerBtn.initView(it!!) }

        // initial states
        callViewModel.callState.value = callViewModel.call?.callState
        // The values are seeded after the observers are attached, so the buttons draw the current
        // mic and speaker state at once. Assigning value needs the main thread, unlike the
        // listener's postValue.
        callViewModel.micSwitch.value = !sounds.isMicrophoneMute
        callViewModel.speakerSwitch.value = sounds.isSpeakerphoneOn
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the auto-refresh that onCreate started, after the base class's own teardown.
        callStatusText.stopAutoRefresh()
    }
}
