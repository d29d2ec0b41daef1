/*
 * Small floating audio-call window, 68 dp square, that shows the call's state text and, once
 * connected, a running call timer. reset picks the mode: for a SingleCall it sets the waiting
 * text, registers the call's listener, installs a state callback that rewrites the text on the UI
 * thread, and starts a one-second refresh loop on the main looper. Any other call only shows the
 * group-meeting text. clear undoes the SingleCall setup by stopping the loop and removing the
 * listener.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvonix.finochat.repository.call.CallUtilities;
import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.model.IFinCall;
import com.syvonix.finovideochat.model.SingleCall;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CallFloatingAudioLayout extends CallFloatingLayout {
    /**
     * Pause between timer refreshes in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private static final long TIME_AUTO_REFRESH_DELAY = 1000;

    private static final int MSG_AUTO_REFRESH = 1;
    Handler mHandler;

    public CallFloatingAudioLayout(@NotNull Context context) {
        this(context, null, 0, 6, null);
    }

    public CallFloatingAudioLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public CallFloatingAudioLayout(@NotNull final Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The handler runs on the main looper, so the TextView is only touched on the UI thread.
        // Each refresh message schedules the next one a second later, so the loop keeps going,
        // even while the call is not connected, until stopAutoRefresh removes the pending message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_AUTO_REFRESH) {
                    IFinCall call = getCall();
                    // Only the connected state shows a timer, so in other states the text stays as
                    // the state callback last set it.
                    if (IMXCall.CALL_STATE_CONNECTED.equals(call != null ? call.getCallState() : null)) {
                        TextView call_floating_call_state = (TextView) findViewById(R.id.call_floating_call_state);
                        call_floating_call_state.setText(getCallConnectedStatus(context));
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_AUTO_REFRESH, TIME_AUTO_REFRESH_DELAY);
                    }
                }
            }
        };
    }

    // Applies the default arguments selected by the bit mask
    public CallFloatingAudioLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                                   DefaultConstructorMarker marker) {
        // Example: the one-argument constructor passes mask 6 (bits 2 and 4), so attrs becomes
        // null and defStyleAttr 0; the two-argument one passes 4, keeping attrs and zeroing only
        // defStyleAttr.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    final String getCallConnectedStatus(Context context) {
        IFinCall call = getCall();
        Long callElapsedTime = call != null ? call.getCallElapsedTime() : null;

        // Null when there is no call or no elapsed time; a negative elapsed value shows the plain
        // connected string, and anything else is formatted by formatSecondsToHMS.
        return callElapsedTime != null ? callElapsedTime.longValue() < 0 ? context.getResources().getString(R.string.call_connected) : CallUtilities.formatSecondsToHMS(callElapsedTime.longValue()) : null;
    }

    private final void startAutoRefresh() {
        // The hasMessages check stops a second start from launching a parallel chain that would
        // refresh twice a second.
        if (mHandler != null && !mHandler.hasMessages(MSG_AUTO_REFRESH)) {
            mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
        }
        IFinCall call = getCall();
        if (call != null) {
            call.addCallListener();
        }
    }

    private final void stopAutoRefresh() {
        if (mHandler != null && mHandler.hasMessages(MSG_AUTO_REFRESH)) {
            mHandler.removeMessages(MSG_AUTO_REFRESH);
        }
        IFinCall call = getCall();
        if (call != null) {
            call.removeCallListener();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (getCall() instanceof SingleCall) {
            IFinCall call = getCall();
            if (call != null) {
                call.removeCallListener();
            }
            stopAutoRefresh();
        }
    }

    @Override
    public void initWindowParams() {
        super.initWindowParams();
        // Fixes the window to 68 dp in both directions after the base class has set its defaults.
        getMWindowParams().width = DimensionsKt.dip(getContext(), 68);
        getMWindowParams().height = DimensionsKt.dip(getContext(), 68);
    }

    @Override
    public void reset(@Nullable IFinCall call) {
        super.reset(call);
        if (getCall() instanceof SingleCall) {
            TextView callFloatingCallState = (TextView) findViewById(R.id.call_floating_call_state);
            if (callFloatingCallState != null) {
                callFloatingCallState.setText("等待中");
            }
            IFinCall currentCall = getCall();
            if (currentCall != null) {
                currentCall.addCallListener();
            }
            SingleCall singleCall = (SingleCall) (getCall() instanceof SingleCall
                    ? getCall()
                    : null);
            if (singleCall != null) {
                singleCall.setOnStateChange(new CallFloatingAudioLayoutResetLambda(this));
            }
            startAutoRefresh();
        } else {
            TextView callFloatingCallState = (TextView) findViewById(R.id.call_floating_call_state);
            if (callFloatingCallState != null) {
                callFloatingCallState.setText("群聊会议中");
            }
        }
    }
}
