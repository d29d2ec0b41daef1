/*
 * Registers three contacts providers under group finocontacts, one per interface name, so a lookup
 * by each interface reaches its implementation class. The map is shared with the other provider
 * groups, and a put with an existing key replaces the earlier entry, so the keys must stay unique
 * across modules.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochat.finocontacts.contact.impl.SelectorServiceImpl;
import com.syvonix.finochat.finocontacts.contact.service.ForwardManagerImpl;
import com.syvonix.finochat.finocontacts.contact.service.FriendInfoManager;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finocontacts implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The destination ForwardManagerImpl is registered as a PROVIDER even though its path ends
        // in forwardActivity.
        providers.put("com.syvonix.finochat.services.IForwardManager", RouteMeta.build(RouteType.PROVIDER, ForwardManagerImpl.class, "/finocontacts/forwardActivity", "finocontacts", null, -1, Integer.MIN_VALUE));
        providers.put("com.syvonix.finochat.services.IFriendInfoManager", RouteMeta.build(RouteType.PROVIDER, FriendInfoManager.class, "/finocontacts/friendInfoManager", "finocontacts", null, -1, Integer.MIN_VALUE));
        // This key is in the finocontactsapi package rather than services, so callers must use
        // that exact name.
        providers.put("com.syvonix.finochat.finocontactsapi.SelectorService", RouteMeta.build(RouteType.PROVIDER, SelectorServiceImpl.class, "/finocontacts/service/selectorService", "finocontacts", null, -1, Integer.MIN_VALUE));
    }
}
