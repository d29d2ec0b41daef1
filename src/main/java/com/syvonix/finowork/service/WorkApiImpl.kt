package com.syvonix.finowork.service

import android.content.Context
import com.syvonix.finoworkapi.WorkApi

/** Registered at /finowork/workapi; nothing is asked of it yet. */
class WorkApiImpl : WorkApi {
    override fun init(context: Context?) {}
}
