package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochat.services.impl.SdkVersionImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finochatsdk implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The path's first segment, finochatsdk, matches the group argument; keep the two in step
        // if the route moves.
        providers.put("com.syvonix.finochat.services.ISdkVersion", a.a(l.a.a.a.c.c.a.PROVIDER, SdkVersionImpl.class, "/finochatsdk/sdkversion", "finochatsdk", null, -1, Integer.MIN_VALUE));
    }
}
