/*
 * Camera toggle view that only shows state: it handles no taps and holds no call, so its owner
 * must call initView whenever the camera turns on or off.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;

public final class CameraOnOff extends RelativeLayout {
    public CameraOnOff(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.layout_picture_text_btn, this);
        initView(true);
    }

    /**
     * The label names the opposite of cameraOn: when true it shows the camera-off icon and text,
     * and when false the selected icon with camera-on text. The constructor starts in the true
     * state.
     */
    public final void initView(boolean cameraOn) {
        if (cameraOn) {
            ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(R.drawable.v_video_ico_cameraoff_normal);
            ((TextView)findViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_carema_off);
        } else {
            ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(R.drawable.v_video_ico_cameraoff_selceted);
            ((TextView)findViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_carema_on);
        }

    }

}
