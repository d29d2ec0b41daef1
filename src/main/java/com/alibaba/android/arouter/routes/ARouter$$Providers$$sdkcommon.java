package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;

import java.util.Map;

import l.a.a.a.c.d.a;

/**
 * Registers nothing; loadInto returns without touching the given map.
 */
public class ARouter$$Providers$$sdkcommon implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
    }
}
