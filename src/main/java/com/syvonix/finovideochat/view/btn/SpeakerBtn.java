/*
 * Speaker view that only shows state and handles no taps. init stores the call, picks the video or
 * voice icon pair and sets the label, and initView then draws the on or off icon from that pair.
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

public final class SpeakerBtn extends RelativeLayout {
    private IMXCall call;

    /**
     * Field defaults are the video icons, so initView before init draws those, though the label is
     * only set in init.
     */
    private int mResIdSpeakerOn = R.drawable.v_video_ico_handsfree_selceted;
    private int mResIdSpeakerOff = R.drawable.v_video_ico_handsfree_normal;

    public SpeakerBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.layout_picture_text_btn, this);
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
        // Both picks use the same test: a null or non-video call gets the voice icons, and only a
        // video call keeps the video pair.
        mResIdSpeakerOff = call != null && call.isVideo() ? R.drawable.v_video_ico_handsfree_normal : R.drawable.v_voice_ico_handsfree_normal;
        mResIdSpeakerOn = call != null && call.isVideo() ? R.drawable.v_video_ico_handsfree_selceted : R.drawable.v_voice_ico_handsfree_selected;
        ((TextView)findViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_handsfree);
    }


    public final void initView(boolean isSpeakerOn) {
        ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(isSpeakerOn ? mResIdSpeakerOn : mResIdSpeakerOff);
    }
}
