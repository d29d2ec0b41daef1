/*
 * Maps the group name finovideochat to ARouter$$Group$$finovideochat, so paths beginning with
 * /finovideochat are resolved through that class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finovideochat implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finovideochat", ARouter$$Group$$finovideochat.class);
    }
}
