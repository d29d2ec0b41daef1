/* Stand-in for ViewPagerIndicator's CirclePageIndicator (served only as a support-library apklib): the members the app calls. */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots under a ViewPager, one a page; the current page's dot is filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private boolean centered;
    /**
     * The radius is fixed at 3 pixels here, while the library takes its default radius from its
     * dimension resources.
     */
    private float radius = 3;
    private int current;

    public CirclePageIndicator(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = view;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCentered(boolean centered) { this.centered = centered; invalidate(); }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; invalidate(); }
    public float getStrokeWidth() { return strokePaint.getStrokeWidth(); }
    public void setStrokeWidth(float width) { strokePaint.setStrokeWidth(width); invalidate(); }
    public int getFillColor() { return fillPaint.getColor(); }
    public void setFillColor(int color) { fillPaint.setColor(color); invalidate(); }
    public int getPageColor() { return pagePaint.getColor(); }
    public void setPageColor(int color) { pagePaint.setColor(color); invalidate(); }

    private int count() {
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        // The width is only the default size here, while the library, when the width is not exact,
        // measures room for every dot (two radii each, one radius between, plus padding).
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float step = radius * 3;
        float left = getPaddingLeft() + radius;
        if (centered) {
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1) - 2 * radius) / 2f;
        }
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            float x = left + i * step;
            canvas.drawCircle(x, y, radius, i == current ? fillPaint : pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    /**
     * Empty here, so the filled dot moves only when a page is selected, while the library tracks
     * the scroll offset in this callback and slides the dot between pages.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
