/*
 * Text view that shows a call's status string from CallUtilities.getCallStatus. init binds a call
 * and sets the text once. startAutoRefresh adds a main-looper loop that rewrites the text every
 * second and registers a listener on the call, so state changes, errors and view creation also
 * refresh it; stopAutoRefresh removes both. The loop and listener belong to whichever call is
 * bound, so init moves them when the call changes.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvonix.finochat.repository.call.CallUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallListener;
import org.matrix.androidsdk.util.Log;


/**
 * 描述：用来显示通话状态文本，使用{@link #init(IMXCall)}初始化即可
 */
public final class CallStatusText extends AppCompatTextView {

    private IMXCall call;

    /**
     * One listener instance is kept so that removeListener detaches exactly what addListener
     * attached.
     */
    private final IMXCallListener mCallListener;
    private static final long TIME_AUTO_REFRESH_DELAY = 1000;

    @NotNull
    Handler mHandler;

    private static final int MSG_AUTO_REFRESH = 1;

    public CallStatusText(@NotNull final Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);

        // Each refresh message re-posts itself after one second, so once started the text keeps
        // updating until stopAutoRefresh removes the pending message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_AUTO_REFRESH) {
                    setText(getCallStatus(context));
                    invalidate();
                    Log.i("CallStatusText", "mHandler.sendEmptyMessageDelayed");
                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_REFRESH, TIME_AUTO_REFRESH_DELAY);
                }
            }
        };

        mCallListener = new IMXCallListener() {
            @Override
            public void onCallError(@NotNull String error) {
                setText(getCallStatus(context));
            }

            @Override
            public void onStateDidChange(@NotNull String state) {
                // Posts through mHandler so the text change runs on the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        setText(getCallStatus(context));
                    }
                });
            }

            @Override
            public void onCallAnsweredElsewhere() {
            }

            @Override
            public void onCallEnd(int endReason) {
            }

            @Override
            public void onPreviewSizeChanged(int width, int height) {
            }

            @Override
            public void onCallViewCreated(@NotNull View callView) {
                setText(getCallStatus(context));
            }

            @Override
            public void onReady() {
            }
        };
    }

    final String getCallStatus(Context context) {
        // getCallStatus receives the bound call, which is null if init was never called or was
        // given null.
        return CallUtilities.getCallStatus(context, call);
    }

    /**
     * Sets the text once from the given call. A running auto refresh moves to the new call.
     */
    public final void init(@Nullable IMXCall call) {
        // Read before stopAutoRefresh, which removes the message. Stopping first detaches the
        // listener from the old call, and restarting attaches it to the new one.
        boolean refreshing = mHandler.hasMessages(MSG_AUTO_REFRESH);
        stopAutoRefresh();
        this.call = call;
        if (refreshing) {
            startAutoRefresh();
        }
        Context context = getContext();
        setText(getCallStatus(context));
    }

    public final void startAutoRefresh() {
        // Without this check a second start would queue another message and run two refresh chains
        // at once.
        if (!mHandler.hasMessages(MSG_AUTO_REFRESH)) {
            Log.i("CallStatusText", "mHandler.sendEmptyMessage(MSG_AUTO_REFRESH)");
            mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
        }

        if (call != null) {
            call.addListener(mCallListener);
        }
    }

    public final void stopAutoRefresh() {
        if (mHandler.hasMessages(MSG_AUTO_REFRESH)) {
            Log.i("CallStatusText", "mHandler.removeMessages(MSG_AUTO_REFRESH)");
            mHandler.removeMessages(MSG_AUTO_REFRESH);
        }

        if (call != null) {
            call.removeListener(mCallListener);
        }
    }
}
