package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finocustomerservice.service.impl.ConsultServiceImpl;
import com.syvonix.finocustomerservice.service.impl.CustomerServiceImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finocustomerservice implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // Both entries use the group finocustomerservice and differ only in interface name and
        // path tail. If the keys ever matched, the second put would replace the first.
        providers.put("com.syvonix.finocustomerserviceapi.ConsultService", a.a(l.a.a.a.c.c.a.PROVIDER, ConsultServiceImpl.class, "/finocustomerservice/consultService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
        providers.put("com.syvonix.finocustomerserviceapi.CustomerService", a.a(l.a.a.a.c.c.a.PROVIDER, CustomerServiceImpl.class, "/finocustomerservice/customerService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
    }
}
