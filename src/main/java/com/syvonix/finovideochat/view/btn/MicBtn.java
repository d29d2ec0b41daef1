/*
 * Microphone view that only shows state and handles no taps. init stores the call and picks the
 * video or voice icon pair, then initView draws the on, off or disabled icon. init must run before
 * initView(false, ...), because the disabled icon id is an Integer that is set only in init.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

public final class MicBtn extends RelativeLayout {

    private IMXCall call;

    private int mResIdMicOn;
    private int mResIdMicOff;
    private Integer mResIdDisabled;

    public MicBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // Video icons are the default, so initView works before init when callAvailable is true.
        mResIdMicOn = R.drawable.v_video_ico_silent_normal;
        mResIdMicOff = R.drawable.v_video_ico_silent_pressed;
        RelativeLayout.inflate(context, R.layout.layout_picture_text_btn, this);
        ((TextView)findViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_silent);
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
        // A null call gets the voice icons, the same as any non-video call.
        if (call != null && call.isVideo()) {
            mResIdMicOff = R.drawable.v_video_ico_silent_pressed;
            mResIdMicOn = R.drawable.v_video_ico_silent_normal;
        } else {
            mResIdMicOff = R.drawable.v_voice_ico_silent_selected;
            mResIdMicOn = R.drawable.v_voice_ico_silent_normal;
        }
        mResIdDisabled = R.drawable.v_voice_ico_silent_disabled;
    }

    /**
     * callAvailable wins over isMicOn: when it is false, the disabled icon shows whatever the mic
     * state.
     */
    public final void initView(boolean callAvailable, boolean isMicOn) {
        if (callAvailable) {
            ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(isMicOn ? mResIdMicOn : mResIdMicOff);
        } else {
            ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(mResIdDisabled);
        }
    }
}
