package com.syvonix.finocustomerserviceapi

import com.alibaba.android.arouter.facade.template.IProvider

/** The customer-service module's service, found through the router. */
interface CustomerService : IProvider
