/*
 * Tappable view that flips the call between the rear and front cameras. The layout is inflated in
 * the constructor, but the call arrives later through init, so taps before init, or after
 * init(null), do nothing.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

public final class CameraConversion extends RelativeLayout {

    private IMXCall call;

    public CameraConversion(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.layout_camera_conversion_btn, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The field is read on each tap, so the listener always uses whatever call init
                // last stored.
                IMXCall call = CameraConversion.this.call;
                if (call != null) {
                    call.switchRearFrontCamera();
                }

            }
        });
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
    }
}
