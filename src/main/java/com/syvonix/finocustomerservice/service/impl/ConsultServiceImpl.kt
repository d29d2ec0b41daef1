package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finocustomerserviceapi.ConsultService

/** Registered at /finocustomerservice/consultService; nothing is asked of it yet. */
class ConsultServiceImpl : ConsultService {
    override fun init(context: Context?) {}
}
