/*
 * Maps the WorkApi interface name, from the finoworkapi package, to WorkApiImpl in group finowork,
 * so a lookup by that interface reaches the work module.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finowork.service.WorkApiImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finowork implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The finowork root entry registers this same group name.
        providers.put("com.syvonix.finoworkapi.WorkApi", RouteMeta.build(RouteType.PROVIDER, WorkApiImpl.class, "/finowork/workapi", "finowork", null, -1, Integer.MIN_VALUE));
    }
}
