package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finowork.service.WorkApiImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finowork implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The key's package is finoworkapi, separate from finowork; the root entry maps the group
        // finowork to its loader.
        providers.put("com.syvonix.finoworkapi.WorkApi", a.a(l.a.a.a.c.c.a.PROVIDER, WorkApiImpl.class, "/finowork/workapi", "finowork", null, -1, Integer.MIN_VALUE));
    }
}
