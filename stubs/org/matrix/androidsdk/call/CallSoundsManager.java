/* Stand-in for the chat SDK (not served by any registry): the call members this app calls. */
package org.matrix.androidsdk.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.matrix.androidsdk.util.Log;

/**
 * The sounds of calls: a looping ringtone with vibration, one-off tones, microphone mute and
 * speaker, audio focus. It remembers the sound it was last asked to play until it is stopped.
 */
public class CallSoundsManager {
    public interface OnMediaListener {
        void onMediaReadyToPlay();

        void onMediaPlay();

        void onMediaCompleted();
    }

    private static CallSoundsManager instance;

    private final Context context;
    private final AudioManager audioManager;
    private MediaPlayer player;
    private int ringing;
    private int sound;
    private boolean focused;

    public static synchronized CallSoundsManager getSharedInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CallSoundsManager(context.getApplicationContext());
        }
        return instance;
    }

    private CallSoundsManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMicrophoneMute() {
        return audioManager.isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setCallSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public void requestAudioFocus() {
        focused = audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void releaseAudioFocus() {
        audioManager.abandonAudioFocus(null);
        focused = false;
    }

    public boolean hasAudioFocus() {
        return focused;
    }

    /** Loops the ringtone (fileName names it) and vibrates until stopped. */
    public void startRinging(int resId, String fileName) {
        stopSounds();
        Log.d("CallSoundsManager", "startRinging " + fileName);
        ringing = resId;
        play(resId, true, null);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[] {0, 500, 1000}, 0);
        }
    }

    public boolean isRinging() {
        return ringing != 0;
    }

    public void stopRinging() {
        if (ringing != 0) {
            stopSounds();
        }
    }

    public void startSound(int resId, boolean isLooping, OnMediaListener listener) {
        stopSounds();
        sound = resId;
        play(resId, isLooping, listener);
    }

    /** The ringtone or tone playing now, 0 for none. */
    public int getPlayingSound() {
        return ringing != 0 ? ringing : sound;
    }

    public void stopSounds() {
        ringing = 0;
        sound = 0;
        if (player != null) {
            player.release();
            player = null;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void play(int resId, boolean looping, OnMediaListener listener) {
        try {
            player = MediaPlayer.create(context, resId);
        } catch (RuntimeException e) {
            player = null;
        }
        if (listener != null) {
            listener.onMediaReadyToPlay();
        }
        if (player != null) {
            player.setLooping(looping);
            player.setOnCompletionListener(mp -> {
                if (listener != null) {
                    listener.onMediaCompleted();
                }
            });
            player.start();
        }
        if (listener != null) {
            listener.onMediaPlay();
        }
    }
}
