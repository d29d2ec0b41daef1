/*
 * The provider-group hook has an empty body, so the common module registers no providers in the
 * shared map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$sdkcommon implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
    }
}
