package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;

import java.util.Map;

import l.a.a.a.c.d.a;

/**
 * Registers no providers; loadInto leaves the map it receives unchanged.
 */
public class ARouter$$Providers$$finomine implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
    }
}
