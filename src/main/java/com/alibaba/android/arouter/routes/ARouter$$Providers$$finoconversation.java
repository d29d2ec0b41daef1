/*
 * Registers ConversationServiceImpl as the provider behind the ConversationService interface name,
 * in group finoconversation.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.syvonix.finochat.conversation.service.impl.ConversationServiceImpl;

import java.util.Map;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

public class ARouter$$Providers$$finoconversation implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is a plain string, so it must be edited by hand if ConversationService is
        // renamed or moved.
        providers.put("com.syvonix.finochat.conversation.api.ConversationService", RouteMeta.build(RouteType.PROVIDER, ConversationServiceImpl.class, "/finoconversation/conversationService", "finoconversation", null, -1, Integer.MIN_VALUE));
    }
}
