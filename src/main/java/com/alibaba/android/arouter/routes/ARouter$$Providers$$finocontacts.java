package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochat.finocontacts.contact.impl.SelectorServiceImpl;
import com.syvonix.finochat.finocontacts.contact.service.ForwardManagerImpl;
import com.syvonix.finochat.finocontacts.contact.service.FriendInfoManager;

import java.util.Map;

import l.a.a.a.c.d.a;

/**
 * All three providers share the group finocontacts; each key must stay distinct, or the later put
 * replaces the earlier entry.
 */
public class ARouter$$Providers$$finocontacts implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        providers.put("com.syvonix.finochat.services.IForwardManager", a.a(l.a.a.a.c.c.a.PROVIDER, ForwardManagerImpl.class, "/finocontacts/forwardActivity", "finocontacts", null, -1, Integer.MIN_VALUE));
        providers.put("com.syvonix.finochat.services.IFriendInfoManager", a.a(l.a.a.a.c.c.a.PROVIDER, FriendInfoManager.class, "/finocontacts/friendInfoManager", "finocontacts", null, -1, Integer.MIN_VALUE));
        // This key's package differs from the other two keys, so a lookup has to use exactly this
        // name.
        providers.put("com.syvonix.finochat.finocontactsapi.SelectorService", a.a(l.a.a.a.c.c.a.PROVIDER, SelectorServiceImpl.class, "/finocontacts/service/selectorService", "finocontacts", null, -1, Integer.MIN_VALUE));
    }
}
