package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finovideochat.widget.manager.CallsManagerImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finovideochat implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The path prefix and the group are both finovideochat, and this module's root loader
        // registers that same group name.
        providers.put("com.syvonix.finochat.services.ICallsManager", a.a(l.a.a.a.c.c.a.PROVIDER, CallsManagerImpl.class, "/finovideochat/callsManager", "finovideochat", null, -1, Integer.MIN_VALUE));
    }
}
