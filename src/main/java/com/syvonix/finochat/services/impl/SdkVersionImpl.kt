package com.syvonix.finochat.services.impl

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The router's SDK version provider, named by its table; no screen calls one of its members. */
class SdkVersionImpl : IProvider {
    override fun init(context: Context?) {}
}
