/*
 * Registers a WechatShareApi provider whose implementation is the ShareApiImpl in the
 * finowechatshare package, under group wechatshare.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finowechatshare.ShareApiImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finowechatshare implements IProviderGroup {
    /**
     * The key differs from OtherShareApi, so the two share implementations can be looked up side
     * by side; the group wechatshare again equals the path's first segment.
     */
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // This ShareApiImpl comes from com.syvonix.finowechatshare, a different class from the
        // one registered for OtherShareApi.
        providers.put("com.syvonix.finochat.share.api.WechatShareApi", RouteMeta.build(RouteType.PROVIDER, ShareApiImpl.class, "/wechatshare/wechatshareapi", "wechatshare", null, -1, Integer.MIN_VALUE));
    }
}
