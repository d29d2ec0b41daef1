package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;
import com.syvonix.finochatmessage.service.RoomManager;

import java.util.Map;

import l.a.a.a.c.d.a;

public class ARouter$$Providers$$finochatmessage implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
        // The key is the interface's full name as a plain string, so renaming IRoomManager will
        // not update it.
        providers.put("com.syvonix.finochat.services.IRoomManager", a.a(l.a.a.a.c.c.a.PROVIDER, RoomManager.class, "/finoroom/roomManager", "finoroom", null, -1, Integer.MIN_VALUE));
    }
}
