package com.syvonix.finopushservice.huawei;

import android.content.Context;

import com.syvonix.finochat.utils.Log;

import l.j.a.b.a;
import l.j.e.g.b;

import m.b.c;
import m.b.e_2;

import org.jetbrains.annotations.NotNull;

final class HuaweiPushStrategy$onUnRegister$1 implements e_2 {
    final Context context;

    HuaweiPushStrategy$onUnRegister$1(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(@NotNull c emitter) {
        try {
            String appId = a.a(context).a("client/app_id");
            com.huawei.hms.aaid.a instanceId = com.huawei.hms.aaid.a.a(context);
            instanceId.a(appId, "HCM");
            Log.Companion.i("HuaweiPushStrategy", "deleteToken success.");
        } catch (l.j.e.e.a e) {
            Log.Companion companion = Log.Companion;
            StringBuilder sb = new StringBuilder();
            sb.append("deleteToken failed.");
            sb.append(e);
            companion.e("HuaweiPushStrategy", sb.toString());
        }
        // Runs even if token deletion failed, because that exception is caught and only logged.
        b.a(context).a().a(HuaweiPushStrategy$onUnRegister$1$1.INSTANCE);
    }
}
