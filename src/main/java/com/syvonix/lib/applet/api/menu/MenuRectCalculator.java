package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import p.e0.d.c0;
import p.e0.d.l_2;
import p.e0.d.w;
import p.e_2;
import p.g_2;
import p.i0.j_2;

/**
 * Reports the menu button container's on-screen bounds in density-independent units.
 */
public final class MenuRectCalculator {
    private final e_2 displayMetricsLazy;

    private DisplayMetrics getDisplayMetrics() {
        e_2 lazy = this.displayMetricsLazy;
        j_2 property = delegates[0];
        return (DisplayMetrics) lazy.getValue();
    }

    @Nullable
    public final JSONObject getMenuRect(@NotNull RelativeLayout buttonContainer) {
        l_2.b(buttonContainer, "buttonContainer");
        DisplayMetrics metrics = this.getDisplayMetrics();
        // Pixels divided by density give dp. For example, density 3, x 900 and width 264 give left
        // 300, width 88 and right 388.
        float density = metrics.density;
        int xy[] = new int[2];
        buttonContainer.getLocationOnScreen(xy);

        float x = xy[0];
        float y = xy[1];
        int width = buttonContainer.getWidth();
        int height = buttonContainer.getHeight();
        // This stays null if put throws. put rejects NaN or infinite numbers, which a zero density
        // would produce.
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

    static final j_2[] delegates;

    static {
        w displayMetricsProperty = new w(c0.a(MenuRectCalculator.class), "displayMetrics", "getDisplayMetrics()Landroid/util/DisplayMetrics;");
        c0.a(displayMetricsProperty);
        delegates = new j_2[]{displayMetricsProperty};
        new ConstructorMarker(null);
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public /* synthetic */ ConstructorMarker(p.e0.d.g_2 defaultConstructorMarker) {
            this();
        }
    }

    public MenuRectCalculator(@NotNull Context context) {
        l_2.b(context, "context");
        this.displayMetricsLazy = g_2.a(new DisplayMetricsFactory(context));
    }
}
