package com.syvonix.finochat.conversation.service.impl

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The router's conversation provider, named by its table; no screen calls one of its members. */
class ConversationServiceImpl : IProvider {
    override fun init(context: Context?) {}
}
