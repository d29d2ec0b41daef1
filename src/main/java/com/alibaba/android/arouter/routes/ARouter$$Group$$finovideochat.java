/*
 * Gives this group a single provider route: the calls-manager path resolves through ARouter to a
 * CallsManagerImpl object, which serves as a service rather than a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finovideochat.widget.manager.CallsManagerImpl;

import java.util.Map;

public class ARouter$$Group$$finovideochat implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finovideochat/callsManager", RouteMeta.build(RouteType.PROVIDER, CallsManagerImpl.class, "/finovideochat/callsManager", "finovideochat", null, -1, Integer.MIN_VALUE));
    }
}
