/*
 * Gives this group one activity route: the shared-disk path opens SharedDiskActivity. It is loaded
 * into the table the first time ARouter resolves a path in the group, through the mapping the root
 * class supplies.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finochat.netdisk.SharedDiskActivity;

import java.util.Map;

public class ARouter$$Group$$finonetdisk implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finonetdisk/sharedDisk", RouteMeta.build(RouteType.ACTIVITY, SharedDiskActivity.class, "/finonetdisk/sharedDisk", "finonetdisk", null, -1, Integer.MIN_VALUE));
    }
}
