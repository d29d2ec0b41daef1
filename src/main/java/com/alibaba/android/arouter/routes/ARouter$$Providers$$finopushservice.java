/*
 * Registers PushManager as the provider for the IPushManager interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finopushservice.PushManager;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finopushservice implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The group is finopush, not the module suffix finopushservice; it matches the path's
        // first segment and the group the push root entry registers.
        providers.put("com.syvonix.finochat.services.IPushManager", RouteMeta.build(RouteType.PROVIDER, PushManager.class, "/finopush/pushManager", "finopush", null, -1, Integer.MIN_VALUE));
    }
}
