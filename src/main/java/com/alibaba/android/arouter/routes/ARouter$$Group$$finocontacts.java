package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment;

import java.util.Map;

public class ARouter$$Group$$finocontacts implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finocontacts/contactsFragment", RouteMeta.build(RouteType.FRAGMENT, ContactsFragment.class, "/finocontacts/contactsFragment", "finocontacts", null, -1, Integer.MIN_VALUE));
    }
}
