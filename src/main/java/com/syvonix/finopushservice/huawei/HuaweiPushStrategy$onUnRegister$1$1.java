package com.syvonix.finopushservice.huawei;

import com.syvonix.finochat.utils.Log;

import l.j.d.a.d;
import l.j.d.a.g_2;

/**
 * Stateless, shared INSTANCE that reports the turnOffPush outcome.
 */
final class HuaweiPushStrategy$onUnRegister$1$1<TResult> implements d<Void> {
    public static final HuaweiPushStrategy$onUnRegister$1$1 INSTANCE = new HuaweiPushStrategy$onUnRegister$1$1<>();

    @Override
    public final void onComplete(g_2<Void> task) {
        // On failure the log line gets the message and the exception as its cause; nothing else
        // reacts to it.
        if (task.e()) {
            Log.Companion.i("HuaweiPushStrategy", "turnOffPush Complete");
        } else {
            Log.Companion companion = Log.Companion;
            StringBuilder sb = new StringBuilder();
            sb.append("turnOffPush failed: ret=");
            Exception exception = task.a();
            sb.append(exception.getMessage());
            String message = sb.toString();
            Exception cause = task.a();
            companion.e("HuaweiPushStrategy", message, cause);
        }
    }
}
