/*
 * Draws a tab icon as a cross-fade of two bitmaps scaled into iconBounds. The unselected bitmap is
 * drawn plain at 255 minus selectedAlpha, then the selected bitmap is drawn on top, tinted with a
 * theme color, at selectedAlpha. setIconResources must run before the first draw.
 * setSelectionOffset moves the fade between the two.
 */
package com.alverio.um.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syvonix.utility.utils.ResourceKt;
import com.alverio.um.R;

public class TabIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Bitmap unselectedIcon;
    private Bitmap selectedIcon;
    private int selectedAlpha = 0;
    /**
     * SRC_IN keeps the selected bitmap's transparency but replaces its opaque pixels with the
     * theme color.
     */
    private ColorFilter tintFilter = new PorterDuffColorFilter(
            ResourceKt.attrColor(getContext(), R.attr.TP_color_normal), PorterDuff.Mode.SRC_IN);
    private Rect iconBounds;

    public TabIconView(Context context) {
        super(context);
    }

    public TabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setSelectionOffset(float offset) {
        // Offset 0 is fully selected (alpha 255) and 1 is fully unselected (alpha 0). For example,
        // 0.4 gives (int)(0.6 * 255) = 153.
        selectedAlpha = (int)((1 - offset) * 255f);
        invalidate();
    }

    public final void setIconResources(int unselectedRes, int selectedRes, int iconWidth, int iconHeight) {
        unselectedIcon = BitmapFactory.decodeResource(getResources(), unselectedRes);
        selectedIcon = BitmapFactory.decodeResource(getResources(), selectedRes);
        // Both bitmaps are scaled into this box anchored at the view's top-left corner.
        iconBounds = new Rect(0, 0, iconWidth, iconHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(255 - selectedAlpha);
        // The paint is shared by both draws, so the tint from the previous selected draw must be
        // cleared first.
        paint.setColorFilter(null);
        canvas.drawBitmap(unselectedIcon, null, iconBounds, paint);
        paint.setAlpha(selectedAlpha);
        paint.setColorFilter(tintFilter);
        canvas.drawBitmap(selectedIcon, null, iconBounds, paint);
    }
}
