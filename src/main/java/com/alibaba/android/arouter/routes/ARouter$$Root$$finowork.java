/*
 * Maps the group name finowork to ARouter$$Group$$finowork, so paths starting with /finowork, such
 * as /finowork/workapi, resolve through it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finowork implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finowork", ARouter$$Group$$finowork.class);
    }
}
