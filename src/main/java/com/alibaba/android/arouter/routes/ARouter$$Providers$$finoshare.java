package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochat.share.impl.ShareApiImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finoshare implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The group and path prefix are share, not finoshare. This ShareApiImpl is a different
        // class from the finowechatshare one.
        providers.put("com.syvonix.finochat.share.api.OtherShareApi", a.a(l.a.a.a.c.c.a.PROVIDER, ShareApiImpl.class, "/share/shareapi", "share", null, -1, Integer.MIN_VALUE));
    }
}
