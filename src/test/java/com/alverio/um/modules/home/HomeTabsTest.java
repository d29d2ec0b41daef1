package com.alverio.um.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.R;
import com.alverio.um.views.TabContainerView;
import com.syvonix.utility.views.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The home's pager and bottom tab bar, wired as HomeActivity wires them, over three pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private final Fragment[] pages = {new Fragment(), new Fragment(), new Fragment()};
    private final List<Integer> reselected = new ArrayList<>();
    private HomeActivity home;
    private ViewPager pager;
    private TabContainerView tabBar;
    private int selectedColor;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = home.findViewById(R.id.home_pager);
        tabBar = home.findViewById(R.id.home_tabs);
        pager.setAdapter(new HomePagerAdapter(home.getSupportFragmentManager(), pages));
        tabBar.configureTabs(R.layout.home_tab_item, R.id.tab_icon, R.id.tv_tab_badge, R.id.tab_title, 24, 24);
        selectedColor = ContextCompat.getColor(home, R.color.colorPrimary);
        tabBar.setTabData(new int[]{R.string.tab_conversation, R.string.tab_contacts, R.string.tab_mine},
                new int[][]{{R.drawable.ic_tab_conversation_normal, R.drawable.ic_tab_conversation_selected},
                        {R.drawable.ic_tab_contacts_normal, R.drawable.ic_tab_contacts_selected},
                        {R.drawable.ic_tab_mine_normal, R.drawable.ic_tab_mine_selected}},
                new int[]{ContextCompat.getColor(home, R.color.tab_text_normal), selectedColor});
        tabBar.setViewPager(pager);
        tabBar.setEventListener(reselected::add);
        ShadowLooper.idleMainLooper();
    }

    private void tap(int tab, int times) {
        for (int i = 0; i < times; i++) {
            tabBar.getChildAt(tab).performClick();
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private TextView title(int tab) {
        return tabBar.getChildAt(tab).findViewById(R.id.tab_title);
    }

    @Test
    public void oneTabPerPageWithItsTitleAndTheFirstSelected() {
        assertEquals(3, tabBar.getChildCount());
        assertEquals(home.getString(R.string.tab_contacts), title(1).getText().toString());
        assertEquals(selectedColor, title(0).getCurrentTextColor());
        assertTrue(tabBar.getChildAt(0).isSelected());
    }

    @Test
    public void aSingleTapPagesToItsTabAndShowsThatPage() {
        tap(2, 1);
        assertEquals(2, pager.getCurrentItem());
        assertSame(pages[2], pager.getAdapter().instantiateItem(pager, 2));
        assertTrue(pages[2].isAdded());
        assertEquals(selectedColor, title(2).getCurrentTextColor());
        assertTrue(title(0).getCurrentTextColor() != selectedColor);
        assertTrue(reselected.isEmpty());
    }

    @Test
    public void aDoubleTapReportsAReselectAndStaysOnThePage() {
        tap(1, 2);
        assertEquals(List.of(1), reselected);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pagesLeftBehindAreKeptNotDestroyed() {
        tap(2, 1);
        tap(0, 1);
        assertTrue(pages[1].isAdded() && pages[2].isAdded());
        assertSame(pages[2], new HomePagerAdapter(home.getSupportFragmentManager(), pages).getItem(5));
    }

    @Test
    public void theBadgeShowsAPositiveCountAndHidesAtZero() {
        BadgeView badge = tabBar.getChildAt(1).findViewById(R.id.tv_tab_badge);
        assertEquals(View.GONE, badge.getVisibility());
        tabBar.setBadgeNumber(1, 7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        tabBar.setBadgeNumber(1, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void swipingBlendsTheLabelColoursChannelByChannel() {
        assertEquals(0xFF7F7F7F, TabContainerView.interpolateColor(0.5f, 0xFF000000, 0xFFFFFFFF));
        assertEquals(0xFF102030, TabContainerView.interpolateColor(0f, 0xFF102030, 0xFFFFFFFF));
    }
}
