/*
 * Adds one ARouter provider entry that maps the IRoomManager interface name to RoomManager, so a
 * lookup by that interface returns a RoomManager.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochatmessage.service.RoomManager;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finochatmessage implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key must equal the interface's full name exactly; the group finoroom is also the
        // path's first segment.
        providers.put("com.syvonix.finochat.services.IRoomManager", RouteMeta.build(RouteType.PROVIDER, RoomManager.class, "/finoroom/roomManager", "finoroom", null, -1, Integer.MIN_VALUE));
    }
}
