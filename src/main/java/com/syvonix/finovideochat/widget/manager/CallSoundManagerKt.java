/*
 * Plays call tones and remembers which ringing tone is active, so the ringtone can be restarted
 * after the screen turns off. The incoming and outgoing ringing methods request audio focus, start
 * the looping tone through the shared CallSoundsManager and record the direction in a static
 * state. stopSound silences all sounds, gives up focus and clears that state. doOnScreenOff reads
 * the state and replays the matching ringtone. The busy and call-ended tones go through the same
 * sound manager, take a listener and leave the state unchanged.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.call.CallSoundsManager;

/**
 *  是否锁屏以及声音的播放声音管理类
 * @Class CallSoundManagerKt
 */
public final class CallSoundManagerKt {
    private static final String RING_TONE_RING_BACK = "ringback.ogg";
    private static final String RING_TONE_RING = "ring.ogg";

    private static final int RING_STATE_NONE = 0;
    private static final int RING_STATE_IN_GOING = 1;
    private static final int RING_STATE_OUT_GOING = 2;
    /**
     * Shared by every caller in the process; only stopSound and the two ringing methods change it.
     */
    private static int ringState = RING_STATE_NONE;

    /**
     * 锁屏屏幕后点击 主要是 被拨打电话后处理
     */
    public static final void doOnScreenOff() {
        // For example, after startOutgoingCallRing the state is 2, so turning the screen off runs
        // startOutgoingCallRing again, which requests focus once more and restarts the ringback
        // tone. In state 0 nothing plays.
        switch (ringState) {
            //主叫
            case RING_STATE_OUT_GOING: {
                // The application context is taken from the session manager, since this method
                // receives no context of its own.
                Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
                startOutgoingCallRing(context);
                break;
            }
            //被叫
            case RING_STATE_IN_GOING: {
                Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
                startIngoingCallRing(context);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 停止声音并释放音频焦点
     */
    public static final void stopSound(@NotNull Context context) {
        CallSoundsManager.getSharedInstance(context).stopSounds();
        CallSoundsManager.getSharedInstance(context).releaseAudioFocus();
        // Resetting here keeps doOnScreenOff from restarting a ringtone after the call's sounds
        // were stopped.
        ringState = RING_STATE_NONE;
    }

    /**
     *  呼叫结束 对方忙等 都时候的播放声音
     */
    public static final void startEndBusyCallRing(@NotNull Context context,
            @NotNull CallSoundsManager.OnMediaListener listener) {
        // The false argument is passed for both one-shot end tones, and the listener receives the
        // media callbacks.
        CallSoundsManager.getSharedInstance(context).startSound(R.raw.busy, false, listener);
    }

    /**
     * 呼叫结束 已建立通话
     */
    public static final void startEndConnectedCallRing(@NotNull Context context,
            @NotNull CallSoundsManager.OnMediaListener listener) {
        CallSoundsManager.getSharedInstance(context).startSound(R.raw.callend, false, listener);
    }

    /**
     * 来电
     */
    public static final void startIngoingCallRing(@NotNull Context context) {
        CallSoundsManager.getSharedInstance(context).requestAudioFocus();
        CallSoundsManager.getSharedInstance(context).startRinging(R.raw.ring, RING_TONE_RING);
        // The state is set after ringing starts, and doOnScreenOff uses it to pick this tone
        // again.
        ringState = RING_STATE_IN_GOING;
    }

    /**
     * 呼出
     */
    public static final void startOutgoingCallRing(@NotNull Context context) {
        CallSoundsManager.getSharedInstance(context).requestAudioFocus();
        CallSoundsManager.getSharedInstance(context).startRinging(R.raw.ringback, RING_TONE_RING_BACK);
        ringState = RING_STATE_OUT_GOING;
    }
}
