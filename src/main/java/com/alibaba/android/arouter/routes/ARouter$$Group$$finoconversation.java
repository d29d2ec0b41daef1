/*
 * Registers a provider route for ConversationServiceImpl and a fragment route for
 * InvitedConversationsFragment. The matching root class maps the group name to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finochat.conversation.InvitedConversationsFragment;
import com.syvonix.finochat.conversation.service.impl.ConversationServiceImpl;

import java.util.Map;

public class ARouter$$Group$$finoconversation implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // ARouter calls loadInto with the table the first time a path in this group is resolved,
        // so both entries arrive together.
        atlas.put("/finoconversation/conversationService", RouteMeta.build(RouteType.PROVIDER, ConversationServiceImpl.class, "/finoconversation/conversationService", "finoconversation", null, -1, Integer.MIN_VALUE));
        // A FRAGMENT route: navigation returns a new fragment instance for the caller to place.
        atlas.put("/finoconversation/invitedConversationsFragment", RouteMeta.build(RouteType.FRAGMENT, InvitedConversationsFragment.class, "/finoconversation/invitedConversationsFragment", "finoconversation", null, -1, Integer.MIN_VALUE));
    }
}
