/*
 * Registers two activity routes in this group's table, one opening RoomActivity and one opening
 * ChannelIntroductionActivity. The matching root class maps the group name here, so ARouter loads
 * both at once on first use of either path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syvonix.finochatmessage.core.view.ChannelIntroductionActivity;
import com.syvonix.finochatmessage.core.view.RoomActivity;

import java.util.Map;

public class ARouter$$Group$$finoroom implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/finoroom/roomActivity", RouteMeta.build(RouteType.ACTIVITY, RoomActivity.class, "/finoroom/roomActivity", "finoroom", null, -1, Integer.MIN_VALUE));
        atlas.put("/finoroom/channelIntroductionActivity", RouteMeta.build(RouteType.ACTIVITY, ChannelIntroductionActivity.class, "/finoroom/channelIntroductionActivity", "finoroom", null, -1, Integer.MIN_VALUE));
    }
}
