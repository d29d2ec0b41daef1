/*
 * Maps the group name finoapplet to ARouter$$Group$$finoapplet, so paths starting with /finoapplet
 * can be resolved through that class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finoapplet implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finoapplet", ARouter$$Group$$finoapplet.class);
    }
}
