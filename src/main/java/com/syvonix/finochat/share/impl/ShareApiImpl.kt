package com.syvonix.finochat.share.impl

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The router's sharing provider, named by its table; no screen calls one of its members. */
class ShareApiImpl : IProvider {
    override fun init(context: Context?) {}
}
