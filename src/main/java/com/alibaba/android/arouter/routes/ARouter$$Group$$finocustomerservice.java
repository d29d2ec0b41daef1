/*
 * Fills this group's route table with four routes: two providers, the consult and customer service
 * implementations, and two activities for the poster screens. Every path's first segment is the
 * group string.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finocustomerservice.poster.PosterActivity;
import com.syvonix.finocustomerservice.poster.SharePosterActivity;
import com.syvonix.finocustomerservice.service.impl.ConsultServiceImpl;
import com.syvonix.finocustomerservice.service.impl.CustomerServiceImpl;

import java.util.Map;

public class ARouter$$Group$$finocustomerservice implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // null, -1 and Integer.MIN_VALUE fill RouteMeta's parameter-type, priority and extra
        // slots. They mean no parameter types are declared for injection, and they are the values
        // @Route gives priority and extras when neither is set.
        atlas.put("/finocustomerservice/consultService", RouteMeta.build(RouteType.PROVIDER, ConsultServiceImpl.class, "/finocustomerservice/consultService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocustomerservice/customerService", RouteMeta.build(RouteType.PROVIDER, CustomerServiceImpl.class, "/finocustomerservice/customerService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocustomerservice/posterActivity", RouteMeta.build(RouteType.ACTIVITY, PosterActivity.class, "/finocustomerservice/posterActivity", "finocustomerservice", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocustomerservice/sharePosterActivity", RouteMeta.build(RouteType.ACTIVITY, SharePosterActivity.class, "/finocustomerservice/sharePosterActivity", "finocustomerservice", null, -1, Integer.MIN_VALUE));
    }
}
