package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochat.conversation.service.impl.ConversationServiceImpl;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finoconversation implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The group finoconversation equals the path's first segment. The key string is not
        // checked against the interface at compile time.
        providers.put("com.syvonix.finochat.conversation.api.ConversationService", a.a(l.a.a.a.c.c.a.PROVIDER, ConversationServiceImpl.class, "/finoconversation/conversationService", "finoconversation", null, -1, Integer.MIN_VALUE));
    }
}
