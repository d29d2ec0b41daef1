/*
 * Adds one provider entry that maps the ICallsManager interface name to CallsManagerImpl in group
 * finovideochat.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finovideochat.widget.manager.CallsManagerImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finovideochat implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // finovideochat is also the group name that the video-chat root entry maps to its group
        // class, so renaming it here alone splits the two.
        providers.put("com.syvonix.finochat.services.ICallsManager", RouteMeta.build(RouteType.PROVIDER, CallsManagerImpl.class, "/finovideochat/callsManager", "finovideochat", null, -1, Integer.MIN_VALUE));
    }
}
