package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import p.e0.d.l_2;
import p.e0.d.m_2;

final class DisplayMetricsFactory extends m_2<DisplayMetrics> implements p.e0.c.a<DisplayMetrics> {
    final Context context;

    DisplayMetricsFactory(Context context) {
        super(0);
        this.context = context;
    }

    /**
     * Returns the display metrics of the context's resources at the time invoke runs.
     */
    @Override
    public final DisplayMetrics invoke() {
        Resources resource = this.context.getResources();
        l_2.a(resource, "context.resources");
        return resource.getDisplayMetrics();
    }
}
