/*
 * UI-thread step of the floating layout's state callback: it maps the call state it was created
 * with to the text of the call_floating_call_state view. Connecting, connected and ended each get
 * their own text, with connected using the layout's timer string, and every other state falls back
 * to the waiting text that reset also shows.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.call.IMXCall;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CallFloatingAudioLayoutResetUiLambda extends Lambda implements Function1 {
    final CallFloatingAudioLayoutResetLambda outer;
    final String state;

    CallFloatingAudioLayoutResetUiLambda(CallFloatingAudioLayoutResetLambda outer, String state) {
        super(1);
        this.outer = outer;
        this.state = state;
    }

    @Override
    public Object invoke(Object context) {
        invoke((Context) context);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull Context receiver) {
        switch (this.state) {
            case IMXCall.CALL_STATE_CONNECTING: {
                TextView callFloatingCallState = (TextView) this.outer.layout.findViewById(R.id.call_floating_call_state);
                // If the layout has no such view, the state change is ignored.
                if (callFloatingCallState != null) {
                    callFloatingCallState.setText("连接中");
                    return;
                }
                return;
            }
            case IMXCall.CALL_STATE_CONNECTED: {
                // Shows the same value the refresh loop writes, so the text is correct at once
                // rather than after the next one-second tick.
                TextView textView = (TextView) this.outer.layout.findViewById(R.id.call_floating_call_state);
                if (textView != null) {
                    CallFloatingAudioLayout layout = this.outer.layout;
                    Context context = layout.getContext();
                    textView.setText(layout.getCallConnectedStatus(context));
                    return;
                }
                return;
            }
            case IMXCall.CALL_STATE_ENDED: {
                TextView callFloatingCallState = (TextView) this.outer.layout.findViewById(R.id.call_floating_call_state);
                if (callFloatingCallState != null) {
                    callFloatingCallState.setText("结束中");
                    return;
                }
                return;
            }
            default: {
                // ready, ringing and any other state
                TextView callFloatingCallState = (TextView) this.outer.layout.findViewById(R.id.call_floating_call_state);
                if (callFloatingCallState != null) {
                    callFloatingCallState.setText("等待中");
                    return;
                }
                return;
            }
        }
    }
}
