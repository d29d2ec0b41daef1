/*
 * Turns a ViewPager into a bottom tab bar with one tab per adapter page. configureTabs and
 * setTabData must run before setViewPager, because setViewPager clears old tabs and the old
 * listener, then builds the tabs from those ids, resources and colors. Pager scroll callbacks
 * store the page and offset and redraw the bar. onDraw then cross-fades the icon and blends the
 * title color of the current tab and the next one. A click count of one jumps to that page, and a
 * count above one is passed to TabEventListener as a reselection.
 */
package com.alverio.um.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.utility.views.BadgeView;
import com.alverio.um.R;
import com.alverio.um.utils.ClickCounter;

/**
 * 自定义的底部菜单
 */
public class TabContainerView extends LinearLayout {
    private ViewPager viewPager;
    private int tabLayoutRes;
    private int badgeViewId;
    private int titleViewId;
    private int iconViewId;
    private int iconWidth;
    private int iconHeight;

    private int normalColor;
    private int selectedColor;
    private View[] tabViews;
    /**
     * Per page pair of drawable ids: [0] unselected icon, [1] selected icon.
     */
    private int[][] iconResIds;
    private int[] titleResIds;

    /**
     * Written by updateScrollPosition and read by onDraw: the left page of the current scroll and
     * the fraction of the way toward the next page.
     */
    private int currentPosition;
    private float positionOffset;

    private TabEventListener eventListener;
    private PageChangeListener pageChangeListener;
    /**
     * Last page at which a scroll reported zero offset.
     */
    private int settledPosition;

    public TabContainerView(Context context) {
        this(context, null);
    }

    public TabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 按比例在两个 ARGB 颜色之间逐通道插值
    public static int interpolateColor(float fraction, int start, int end) {
        // Each channel moves from start toward end by fraction and is truncated toward zero. For
        // example, alpha 255 to 128 at 0.5 gives 255 + (int)(-63.5) = 192. With fraction in 0..1,
        // every channel stays in 0..255, so no bits spill into the next channel.
        final int startA = (start >> 24) & 0xff;
        final int startR = (start >> 16) & 0xff;
        final int startG = (start >> 8) & 0xff;
        final int startB = start & 0xff;

        final int endA = (end >> 24) & 0xff;
        final int endR = (end >> 16) & 0xff;
        final int endG = (end >> 8) & 0xff;
        final int endB = end & 0xff;

        return (startA + (int)(fraction * (endA - startA))) << 24 |
                (startR + (int)(fraction * (endR - startR))) << 16 |
                (startG + (int)(fraction * (endG - startG))) << 8 |
                (startB + (int)(fraction * (endB - startB)));
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        // Tabs are added in page order after removeAllViews, so index i here is also child index
        // i, which onDraw relies on.
        tabViews = new View[adapter.getCount()];

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            // Inflating against this layout without attaching gives the tab LinearLayout params,
            // which the cast below needs.
            View tabView = LayoutInflater.from(getContext()).inflate(tabLayoutRes, this, false);
            tabViews[i] = tabView;
            TabIconView tabIconView = null;
            // An id of 0 or less leaves that part of the tab untouched. iconResIds and titleResIds
            // need an entry for every adapter page, with [0] unselected and [1] selected.
            if (iconViewId > 0) {
                tabIconView = tabView.findViewById(iconViewId);
                tabIconView.setIconResources(iconResIds[i][0], iconResIds[i][1], iconWidth, iconHeight);
            }
            if (badgeViewId > 0) {
                BadgeView badgeView = tabView.findViewById(badgeViewId);
                badgeView.setVisibility(View.GONE);
            }
            TextView textView = null;
            if (titleViewId > 0) {
                textView = tabView.findViewById(titleViewId);
                textView.setText(getResources().getString(titleResIds[i]));
            }
            LayoutParams lp = (LayoutParams)tabView.getLayoutParams();
            // Zero width with weight 1 gives every tab an equal share of the bar.
            lp.width = 0;
            lp.weight = 1;
            // Must come after tabViews[i] is set, since subscribeClicks reads it from the array.
            subscribeClicks(i);
            // Only the pager's current page is marked selected here. The other icons keep their
            // default of fully unselected.
            if (i == viewPager.getCurrentItem()) {
                if (tabIconView != null) {
                    tabIconView.setSelectionOffset(0f);
                }
                tabView.setSelected(true);
                if (textView != null) {
                    textView.setTextColor(selectedColor);
                }
            }
            addView(tabView);
        }

    }

    private void updateScrollPosition(int position, float positionOffset) {
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        // Only a scroll that comes to rest at zero offset updates the settled page. Mid-drag
        // offsets leave it alone.
        if (positionOffset == 0f && settledPosition != currentPosition) {
            settledPosition = currentPosition;
        }
        // The actual tab restyling happens in onDraw, triggered by this invalidate.
        invalidate();
    }

    @SuppressLint("CheckResult")
    public void subscribeClicks(int position) {
        final View tabView = tabViews[position];
        ClickCounter.clicks(tabView).subscribe(clicks -> {
            if (clicks > 1) {
                if (eventListener != null) {
                    eventListener.onTabReselected(position);
                }
            } else if (clicks > 0) {
                viewPager.setCurrentItem(position, false);
            }
        });
    }

    public void setBadgeNumber(int position, int badgeNumber) {
        final View view = tabViews[position];
        // Uses a fixed id rather than the configured badgeViewId. A tab without that view is
        // skipped.
        BadgeView badgeView = view.findViewById(R.id.tv_tab_badge);
        if (badgeView!= null) {
            badgeView.setNumber(badgeNumber);
        }
    }

    public void configureTabs(int tabLayoutRes, int iconViewId, int badgeViewId, int titleViewId, int iconWidth, int iconHeight) {
        this.tabLayoutRes = tabLayoutRes;
        this.titleViewId = titleViewId;
        this.badgeViewId = badgeViewId;
        this.iconViewId = iconViewId;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    /**
     * 对于每一个tab对应的图标资源Id也放入，而且一个tab要对应两个图标的，有选中和未选中两个图标
     */
    public void setTabData(int[] titleResIds, int[][] iconResIds, int[] textColors) {
        this.titleResIds = titleResIds;
        this.iconResIds = iconResIds;
        // textColors needs at least two entries: [0] normal and [1] selected.
        normalColor = textColors[0];
        selectedColor = textColors[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 有偏移并且不是最后一个tab才执行切换动画
        if (getChildCount() > 0 && positionOffset > 0 && currentPosition < getChildCount() - 1) {
            // Swiping from page 1 to page 2 at offset 0.25 gives tab 1 an icon offset of 0.25, so
            // its selected alpha is 191. Tab 2 gets 0.75, so its selected alpha is 63.
            final View currentTab = getChildAt(currentPosition);
            final View nextTab = getChildAt(currentPosition + 1);

            if (iconViewId > 0) {
                TabIconView currentIcon = currentTab.findViewById(iconViewId);
                TabIconView nextIcon = nextTab.findViewById(iconViewId);
                currentIcon.setSelectionOffset(positionOffset);
                nextIcon.setSelectionOffset(1 - positionOffset);
            }

            if (titleViewId > 0) {
                TextView currentLabel = currentTab.findViewById(titleViewId);
                TextView nextLabel = nextTab.findViewById(titleViewId);
                // The current label fades from selected toward normal as the offset grows. The
                // next label uses 1 - offset, so it reaches the selected color at offset 1.
                currentLabel.setTextColor(interpolateColor(positionOffset, selectedColor, normalColor));
                nextLabel.setTextColor(interpolateColor(1 - positionOffset, selectedColor, normalColor));
            }
        }
    }

    public void setEventListener(TabEventListener listener) {
        eventListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs are rebuilt from scratch on every call. A null pager or adapter leaves the bar
        // empty.
        this.removeAllViews();

        if (this.viewPager != null) {
            // Detaches from the previous pager, so it no longer drives this bar.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);

        populateTabs();
    }

    public interface TabEventListener {
        void onTabReselected(int position);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            TabContainerView.this.updateScrollPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager reports idle, every tab is set straight to its final icon and title
            // color. Otherwise the look is left to the offset blending in onDraw.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (iconViewId > 0) {
                        TabIconView icon = tabViews[i].findViewById(iconViewId);
                        icon.setSelectionOffset(position == i ? 0 : 1);
                    }
                    if (titleViewId > 0) {
                        TextView textView = tabViews[i].findViewById(titleViewId);
                        textView.setTextColor(position == i ? selectedColor : normalColor);
                    }
                }
            }
        }
    }
}
