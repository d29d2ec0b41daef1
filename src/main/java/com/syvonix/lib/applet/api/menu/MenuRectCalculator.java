/*
 * Turns a view's on-screen position and size from pixels into density-independent units and packs
 * them into a JSON rectangle. The display metrics come from a lazy built with
 * DisplayMetricsFactory in the constructor. Resources are read once, on the first getMenuRect
 * call, and later calls reuse the same density.
 */
package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MenuRectCalculator {
    private final Lazy<DisplayMetrics> displayMetricsLazy;

    private DisplayMetrics getDisplayMetrics() {
        return this.displayMetricsLazy.getValue();
    }

    /**
     * Each value is divided by density: with density 3.0, a 270×96 px container at screen position
     * (900, 60) gives left 300, top 20, width 90, height 32, right 390 and bottom 52.
     */
    @Nullable
    public final JSONObject getMenuRect(@NotNull RelativeLayout buttonContainer) {
        Intrinsics.checkParameterIsNotNull(buttonContainer, "buttonContainer");
        DisplayMetrics metrics = this.getDisplayMetrics();
        float density = metrics.density;
        int xy[] = new int[2];
        buttonContainer.getLocationOnScreen(xy);

        float x = xy[0];
        float y = xy[1];
        int width = buttonContainer.getWidth();
        int height = buttonContainer.getHeight();
        // rect is assigned only after the whole put chain succeeds, so any exception leaves it
        // null and the caller reports a failure.
        JSONObject rect = null;
        try {
            rect = new JSONObject()
                    .put("width", Float.valueOf(width / density))
                    .put("height", Float.valueOf(height / density))
                    .put("top", Float.valueOf(y / density))
                    .put("right", Float.valueOf(width / density + x / density))
                    .put("bottom", Float.valueOf(y / density + height / density))
                    .put("left", Float.valueOf(x / density));
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    public MenuRectCalculator(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.displayMetricsLazy = LazyKt.lazy(new DisplayMetricsFactory(context));
    }
}
