/*
 * Maps group finopush, not finopushservice, to its group class; the key must equal the first
 * segment of the paths it serves, such as /finopush/pushManager.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$finopushservice implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finopush", ARouter$$Group$$finopush.class);
    }
}
