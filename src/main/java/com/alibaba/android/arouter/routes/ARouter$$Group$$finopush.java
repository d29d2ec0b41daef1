/*
 * Registers PushManager as a provider under the push path, so a lookup through ARouter returns a
 * shared PushManager object instead of opening any screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finopushservice.PushManager;

import java.util.Map;

public class ARouter$$Group$$finopush implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finopush/pushManager", RouteMeta.build(RouteType.PROVIDER, PushManager.class, "/finopush/pushManager", "finopush", null, -1, Integer.MIN_VALUE));
    }
}
