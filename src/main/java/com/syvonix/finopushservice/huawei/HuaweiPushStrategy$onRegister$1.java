package com.syvonix.finopushservice.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.utils.Log;

import l.j.a.b.a;
import l.j.e.g.b;

import m.b.c;
import m.b.e_2;

import org.jetbrains.annotations.NotNull;

final class HuaweiPushStrategy$onRegister$1 implements e_2 {
    final Context context;

    HuaweiPushStrategy$onRegister$1(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(@NotNull c emitter) {
        try {
            // The app id comes from the "client/app_id" config entry and the token is scoped to
            // "HCM"; unregistering deletes with the same pair.
            String appId = a.a(context).a("client/app_id");
            com.huawei.hms.aaid.a instanceId = com.huawei.hms.aaid.a.a(context);
            String token = instanceId.b(appId, "HCM");
            Log.Companion companion = Log.Companion;
            StringBuilder sb = new StringBuilder();
            sb.append("get token:");
            sb.append(token);
            companion.i("HuaweiPushStrategy", sb.toString());
            // An empty token is not sent; MyPushService.onNewToken is the other path that uploads
            // a token.
            if (!TextUtils.isEmpty(token)) {
                MyPushService.refreshedTokenToServer(context, token);
            }
        } catch (l.j.e.e.a e) {
            Log.Companion companion = Log.Companion;
            StringBuilder sb = new StringBuilder();
            sb.append("get token failed, ");
            sb.append(e);
            companion.e("HuaweiPushStrategy", sb.toString());
        }
        // Runs even when the token fetch failed, since only l.j.e.e.a is caught above.
        b.a(context).b().a(HuaweiPushStrategy$onRegister$1$1.INSTANCE);
        // Completion is signalled once the listener is attached; the toggle result only reaches
        // the log.
        emitter.onComplete();
    }
}
