package com.syvonix.finopushservice.huawei;

import com.syvonix.finochat.utils.Log;

import l.j.d.a.d;
import l.j.d.a.g_2;

/**
 * Stateless, so one shared INSTANCE serves every registration.
 */
final class HuaweiPushStrategy$onRegister$1$1<TResult> implements d<Void> {
    public static final HuaweiPushStrategy$onRegister$1$1 INSTANCE = new HuaweiPushStrategy$onRegister$1$1<>();

    @Override
    public final void onComplete(g_2<Void> task) {
        // On failure the log line carries the exception message and passes the same exception as
        // its cause.
        if (task.e()) {
            Log.Companion.i("HuaweiPushStrategy", "turnOnPush Complete");
        } else {
            Log.Companion companion = Log.Companion;
            StringBuilder sb = new StringBuilder();
            sb.append("turnOnPush failed: ret=");
            Exception exception = task.a();
            sb.append(exception.getMessage());
            String message = sb.toString();
            Exception cause = task.a();
            companion.e("HuaweiPushStrategy", message, cause);
        }
    }
}
