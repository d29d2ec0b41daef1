/*
 * Adds one provider entry that maps the ISdkVersion interface name to SdkVersionImpl, so a lookup
 * by that interface yields an SdkVersionImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochat.services.impl.SdkVersionImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finochatsdk implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // Null parameter types, priority -1 and extra Integer.MIN_VALUE are the same in every
        // provider entry shown here.
        providers.put("com.syvonix.finochat.services.ISdkVersion", RouteMeta.build(RouteType.PROVIDER, SdkVersionImpl.class, "/finochatsdk/sdkversion", "finochatsdk", null, -1, Integer.MIN_VALUE));
    }
}
