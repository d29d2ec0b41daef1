/*
 * Fills ARouter's route table for this group with one activity route, whose path leads to
 * AboutUsActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alverio.um.modules.about.AboutUsActivity;

import java.util.Map;

public class ARouter$$Group$$finoaboutus implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The map key and the RouteMeta path must be the same string, and the path's first segment
        // must equal the group string.
        atlas.put("/finoaboutus/aboutUsActivity", RouteMeta.build(RouteType.ACTIVITY, AboutUsActivity.class, "/finoaboutus/aboutUsActivity", "finoaboutus", null, -1, Integer.MIN_VALUE));
    }
}
