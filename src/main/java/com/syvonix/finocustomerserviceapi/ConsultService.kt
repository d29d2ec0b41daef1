package com.syvonix.finocustomerserviceapi

import com.alibaba.android.arouter.facade.template.IProvider

/** The customer-service module's consulting service, found through the router. */
interface ConsultService : IProvider
