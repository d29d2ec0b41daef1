/*
 * Registers ShareApiImpl from the share.impl package as the provider behind the OtherShareApi
 * interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochat.share.impl.ShareApiImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finoshare implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The path and group use share rather than the module suffix; the group must equal the
        // path's first segment.
        providers.put("com.syvonix.finochat.share.api.OtherShareApi", RouteMeta.build(RouteType.PROVIDER, ShareApiImpl.class, "/share/shareapi", "share", null, -1, Integer.MIN_VALUE));
    }
}
