package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finocustomerserviceapi.CustomerService

/** Registered at /finocustomerservice/customerService; nothing is asked of it yet. */
class CustomerServiceImpl : CustomerService {
    override fun init(context: Context?) {}
}
