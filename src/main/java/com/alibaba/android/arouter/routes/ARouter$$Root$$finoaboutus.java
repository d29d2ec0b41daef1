/*
 * Tells ARouter that routes in group finoaboutus are held by ARouter$$Group$$finoaboutus, which is
 * loaded when that group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finoaboutus implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finoaboutus", ARouter$$Group$$finoaboutus.class);
    }
}
