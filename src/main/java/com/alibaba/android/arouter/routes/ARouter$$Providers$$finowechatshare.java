package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finowechatshare.ShareApiImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finowechatshare implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // This ShareApiImpl comes from com.syvonix.finowechatshare, a different class from the
        // one registered for OtherShareApi.
        providers.put("com.syvonix.finochat.share.api.WechatShareApi", a.a(l.a.a.a.c.c.a.PROVIDER, ShareApiImpl.class, "/wechatshare/wechatshareapi", "wechatshare", null, -1, Integer.MIN_VALUE));
    }
}
