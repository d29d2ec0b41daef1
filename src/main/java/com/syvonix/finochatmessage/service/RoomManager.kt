package com.syvonix.finochatmessage.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The router's room manager provider, named by its table; no screen calls one of its members. */
class RoomManager : IProvider {
    override fun init(context: Context?) {}
}
