/*
 * Maps the NetDiskApi interface name to NetDiskApiImpl in group finonetdisk, so the net-disk
 * implementation can be reached by its interface.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochat.netdisk.impl.NetDiskApiImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finonetdisk implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is a plain string and must change by hand if NetDiskApi moves.
        providers.put("com.syvonix.finochat.netdisk.api.NetDiskApi", RouteMeta.build(RouteType.PROVIDER, NetDiskApiImpl.class, "/finonetdisk/netdiskapi", "finonetdisk", null, -1, Integer.MIN_VALUE));
    }
}
