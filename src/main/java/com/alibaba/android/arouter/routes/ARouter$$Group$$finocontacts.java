/*
 * Fills this group's route table with four entries when ARouter loads the group: three provider
 * routes, which hand back service objects rather than opening a screen, and one fragment route.
 * Each put keys the table by the same path the RouteMeta carries, so a repeated path would replace
 * the earlier entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment;
import com.syvonix.finochat.finocontacts.contact.impl.SelectorServiceImpl;
import com.syvonix.finochat.finocontacts.contact.service.ForwardManagerImpl;
import com.syvonix.finochat.finocontacts.contact.service.FriendInfoManager;

import java.util.Map;

public class ARouter$$Group$$finocontacts implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The path names an activity, yet the type is PROVIDER, so navigating to it yields a
        // ForwardManagerImpl object rather than starting a screen.
        atlas.put("/finocontacts/forwardActivity", RouteMeta.build(RouteType.PROVIDER, ForwardManagerImpl.class, "/finocontacts/forwardActivity", "finocontacts", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocontacts/friendInfoManager", RouteMeta.build(RouteType.PROVIDER, FriendInfoManager.class, "/finocontacts/friendInfoManager", "finocontacts", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocontacts/service/selectorService", RouteMeta.build(RouteType.PROVIDER, SelectorServiceImpl.class, "/finocontacts/service/selectorService", "finocontacts", null, -1, Integer.MIN_VALUE));
        atlas.put("/finocontacts/contactsFragment", RouteMeta.build(RouteType.FRAGMENT, ContactsFragment.class, "/finocontacts/contactsFragment", "finocontacts", null, -1, Integer.MIN_VALUE));
    }
}
