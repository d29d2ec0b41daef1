package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochat.netdisk.impl.NetDiskApiImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finonetdisk implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The key names the api interface while the registered class is its impl; only the key
        // string goes unchecked.
        providers.put("com.syvonix.finochat.netdisk.api.NetDiskApi", a.a(l.a.a.a.c.c.a.PROVIDER, NetDiskApiImpl.class, "/finonetdisk/netdiskapi", "finonetdisk", null, -1, Integer.MIN_VALUE));
    }
}
