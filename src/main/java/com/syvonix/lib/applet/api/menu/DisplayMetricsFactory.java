/*
 * Supplies the display metrics of a context's resources as a no-argument function, which
 * MenuRectCalculator wraps in a Kotlin lazy so the metrics are read on first use; the resources
 * value is checked non-null first.
 */
package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DisplayMetricsFactory extends Lambda<DisplayMetrics> implements Function0<DisplayMetrics> {
    final Context context;

    DisplayMetricsFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final DisplayMetrics invoke() {
        Resources resource = this.context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resource, "context.resources");
        return resource.getDisplayMetrics();
    }
}
