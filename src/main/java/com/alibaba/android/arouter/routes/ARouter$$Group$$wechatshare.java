/*
 * Registers ShareApiImpl as this group's only provider. The group string here must equal the key
 * the root class puts, and that key differs from the root class's own name suffix.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finowechatshare.ShareApiImpl;

import java.util.Map;

public class ARouter$$Group$$wechatshare implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/wechatshare/wechatshareapi", RouteMeta.build(RouteType.PROVIDER, ShareApiImpl.class, "/wechatshare/wechatshareapi", "wechatshare", null, -1, Integer.MIN_VALUE));
    }
}
