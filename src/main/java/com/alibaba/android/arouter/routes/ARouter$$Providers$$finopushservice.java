package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finopushservice.PushManager;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finopushservice implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The group here is finopush, not the module name finopushservice; the matching root entry
        // uses finopush too.
        providers.put("com.syvonix.finochat.services.IPushManager", a.a(l.a.a.a.c.c.a.PROVIDER, PushManager.class, "/finopush/pushManager", "finopush", null, -1, Integer.MIN_VALUE));
    }
}
