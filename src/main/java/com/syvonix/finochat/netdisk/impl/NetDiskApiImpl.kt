package com.syvonix.finochat.netdisk.impl

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The router's net disk provider, named by its table; no screen calls one of its members. */
class NetDiskApiImpl : IProvider {
    override fun init(context: Context?) {}
}
