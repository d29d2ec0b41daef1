package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.d;

import java.util.Map;

import l.a.a.a.c.d.a;

/**
 * Adds nothing; calling loadInto leaves the providers map as it was.
 */
public class ARouter$$Providers$$finosearch implements d {
    @Override
    public void loadInto(Map<String, a> providers) {
    }
}
