/*
 * View whose tap asks the shared CallsManager to close the single-call screen for the call passed
 * to init. The call is only read at tap time, so init may come any time after construction.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

public final class MinimizeBtn  extends RelativeLayout {
    private IMXCall call;

    public MinimizeBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.layout_minimize_btn, this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With no call set, the manager is still called, but with a null call id; what
                // happens then is decided inside CallsManager.
                String callId;
                if (call != null) {
                    callId = call.getCallId();
                } else {
                    callId = null;
                }

                CallsManager.INSTANCE.finishSingleCallActivity(callId);
            }
        });
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
    }
}
