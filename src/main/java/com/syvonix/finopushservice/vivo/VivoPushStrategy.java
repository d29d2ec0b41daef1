package com.syvonix.finopushservice.vivo;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.PushStrategy;

import l.v.a.a;
import l.v.a.c;

import org.jetbrains.annotations.NotNull;

public final class VivoPushStrategy implements PushStrategy {
    public static final Companion Companion = new Companion();
    private static final String TAG = "VivoPushStrategy";

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onRegister(@NotNull Context context, @NotNull FinoChatOption.PushConfig pushConfig) {
        Log.Companion.d(TAG, "init push, vivo");
        // Both calls go through c.a(context). This call runs before the listener below is passed
        // in.
        c.a(context).a();
        c.a(context).b(new a() {
            @Override
            public final void onStateChanged(int state) {
                // The reported state is only logged. Nothing here acts on it.
                Log.Companion.d(TAG, "turnOnPush " + state);
            }
        });
    }

    @Override
    public void onUnRegister(@NotNull Context context) {
        c.a(context).a(new a() {
            @Override
            public final void onStateChanged(int state) {
                // The reported state is only logged, and the caller gets no result.
                Log.Companion.d(TAG, "turnOffPush " + state);
            }
        });
    }
}
