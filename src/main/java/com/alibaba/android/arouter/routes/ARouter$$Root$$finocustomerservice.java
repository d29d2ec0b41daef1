/*
 * Maps the group name finocustomerservice to its group class, so paths beginning with
 * /finocustomerservice are resolved through it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finocustomerservice implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finocustomerservice", ARouter$$Group$$finocustomerservice.class);
    }
}
