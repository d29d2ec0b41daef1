/*
 * Registers two customer-service providers, ConsultService and CustomerService, both in group
 * finocustomerservice; the finocustomerservice root entry maps this same group name to its group
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finocustomerservice.service.impl.ConsultServiceImpl;
import com.syvonix.finocustomerservice.service.impl.CustomerServiceImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finocustomerservice implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // Both keys are in the finocustomerserviceapi package while the implementations are in
        // service.impl, so callers reach an implementation through the API name alone.
        providers.put("com.syvonix.finocustomerserviceapi.ConsultService", RouteMeta.build(RouteType.PROVIDER, ConsultServiceImpl.class, "/finocustomerservice/consultService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
        providers.put("com.syvonix.finocustomerserviceapi.CustomerService", RouteMeta.build(RouteType.PROVIDER, CustomerServiceImpl.class, "/finocustomerservice/customerService", "finocustomerservice", null, -1, Integer.MIN_VALUE));
    }
}
