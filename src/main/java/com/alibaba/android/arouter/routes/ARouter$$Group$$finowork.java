/*
 * Fills this group's table with an activity route to NoticeActivity and a provider route to
 * WorkApiImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.finowork.service.WorkApiImpl;

import java.util.Map;

public class ARouter$$Group$$finowork implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finowork/noticeActivity", RouteMeta.build(RouteType.ACTIVITY, NoticeActivity.class, "/finowork/noticeActivity", "finowork", null, -1, Integer.MIN_VALUE));
        // A PROVIDER entry: navigation returns a WorkApiImpl object instead of starting anything.
        atlas.put("/finowork/workapi", RouteMeta.build(RouteType.PROVIDER, WorkApiImpl.class, "/finowork/workapi", "finowork", null, -1, Integer.MIN_VALUE));
    }
}
