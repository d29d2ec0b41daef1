/*
 * Exercises the home screen's pager and bottom tab bar as HomeActivity builds them, under
 * Robolectric. setUp starts the host, signs in, builds the activity, and registers a reselect
 * listener that records tab indices into a list. Each test then drives taps, badge calls, scrolls
 * or fake drags, and checks the pager position, the page fragments, the label colours and that
 * list. The helpers page, tap and title return a page's fragment from the adapter, click a tab
 * child a number of times and let the looper run, and find a tab's title view. Three tests build a
 * fresh visible activity because they need laid-out views.
 */
package com.alverio.um.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.R;
import com.alverio.um.views.TabContainerView;
import com.google.gson.JsonObject;
import com.syvonix.finochat.mine.view.MineFragment;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.core.view.RoomActivity;
import com.syvonix.utility.views.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The home's pager and bottom tab bar over the tabs HomeActivity gives them, its badge and reselect. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Every index the tab bar reports as reselected; tests expect it to stay empty after single
     * taps and to become [1] after a double tap on tab 1.
     */
    private final List<Integer> reselected = new ArrayList<>();
    private HomeActivity home;
    private ViewPager pager;
    private TabContainerView tabBar;
    private int selectedColor;

    @Before
    public void setUp() throws Exception {
        // The host runs and the user is signed in before the activity is built, so HomeActivity
        // starts with a session already present.
        Host.start();
        Host.signIn("alice", "alice123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = home.findViewById(R.id.home_pager);
        tabBar = home.findViewById(R.id.home_tabs);
        // Reference colour for a selected label; tests compare title text colours against it.
        selectedColor = ContextCompat.getColor(home, R.color.colorPrimary);
        // The method reference appends each reported tab index to reselected.
        tabBar.setEventListener(reselected::add);
        // Drains tasks posted during setup so the first checks see the settled initial selection.
        ShadowLooper.idleMainLooper();
    }

    private Fragment page(int position) {
        // Fetches the fragment the pager adapter holds at a position; the isAdded checks depend on
        // getting the live page back rather than a new fragment.
        return ((HomePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private void tap(int tab, int times) {
        for (int i = 0; i < times; i++) {
            // Clicks are sent back to back with no looper idle between them, so two iterations
            // arrive as one quick pair.
            tabBar.getChildAt(tab).performClick();
        }
        // Advances the main looper 400 ms so delayed work started by the taps runs before the
        // asserts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private TextView title(int tab) {
        return tabBar.getChildAt(tab).findViewById(R.id.tab_title);
    }

    @Test
    public void oneTabPerPageWithItsTitleAndTheFirstSelected() {
        // The bar has one child view per entry in HomeActivity.tabs().
        assertEquals(HomeActivity.tabs().length, tabBar.getChildCount());
        assertEquals(home.getString(R.string.tab_conversation), title(0).getText().toString());
        assertEquals(selectedColor, title(0).getCurrentTextColor());
        assertTrue(tabBar.getChildAt(0).isSelected());
    }

    @Test
    public void aSingleTapPagesToItsTabAndShowsThatPage() {
        // The last tab; the checks below expect it to hold MineFragment.
        int me = tabBar.getChildCount() - 1;
        tap(me, 1);
        assertEquals(me, pager.getCurrentItem());
        assertTrue(page(me) instanceof MineFragment);
        assertTrue(page(me).isAdded());
        assertEquals(selectedColor, title(me).getCurrentTextColor());
        // The old tab's label must lose the selected colour once another tab is chosen.
        assertTrue(title(0).getCurrentTextColor() != selectedColor);
        // A single tap on a new tab pages to it without counting as a reselect.
        assertTrue(reselected.isEmpty());
    }

    @Test
    public void aDoubleTapReportsAReselectAndStaysOnThePage() {
        // Two quick taps on tab 1 give exactly one reselect report and leave the pager on page 0,
        // so a double tap does not page.
        tap(1, 2);
        assertEquals(List.of(1), reselected);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pagesLeftBehindAreKeptNotDestroyed() {
        tap(1, 1);
        tap(0, 1);
        assertTrue(page(0).isAdded() && page(1).isAdded());
        Fragment[] pages = {page(0), page(1)};
        // A HomePagerAdapter built over two pages returns the second page for position 5, so a
        // position past the end maps to the last page.
        assertSame(pages[1], new HomePagerAdapter(home.getSupportFragmentManager(), pages).getItem(5));
    }

    @Test
    public void theBadgeShowsAPositiveCountAndHidesAtZero() {
        BadgeView badge = tabBar.getChildAt(1).findViewById(R.id.tv_tab_badge);
        assertEquals(View.GONE, badge.getVisibility());
        // A count of 7 shows the badge with the text "7"; a count of 0 hides it again.
        tabBar.setBadgeNumber(1, 7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        tabBar.setBadgeNumber(1, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theConversationsBadgeCountsUnreadMessagesAndAReselectScrollsTheListUp() throws Exception {
        HomeServer server = HomeServer.get();
        String alice = server.userId("alice");
        // Eight new rooms for the signed-in user, each then marked read with a receipt, so none of
        // them adds to the unread count and the badge must settle to GONE.
        for (int i = 0; i < 8; i++) {
            server.createRoom(alice, "room " + i, false, List.of(), null);
        }
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        for (String roomId : server.roomsOf(alice)) {
            session.getDataHandler().getRoom(roomId).sendReadReceipt();
        }
        // Built visible so the conversation list is laid out and can be scrolled later.
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        tabBar = home.findViewById(R.id.home_tabs);
        BadgeView badge = tabBar.getChildAt(0).findViewById(R.id.tv_tab_badge);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.GONE));
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", "在吗");
        // One message from another user into the team room brings the unread count to 1, so the
        // badge shows "1".
        server.send("!team:um.local", server.userId("bob"), Event.EVENT_TYPE_MESSAGE, null, content);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));

        RecyclerView list = home.findViewById(R.id.conversation_list);
        // Scrolls 400 px down so the next double tap has an offset to undo.
        list.scrollBy(0, 400);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        // A double tap on the conversations tab is a reselect, and it brings the list back to
        // offset 0.
        tap(0, 2);
        assertEquals(0, list.computeVerticalScrollOffset());

        // Opening the room screen for the team room reads its message, and the badge hides again.
        Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("roomId", "!team:um.local")).setup();
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void aBarWithoutIconsFollowsSelectionAndSwipes() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        pager = home.findViewById(R.id.home_pager);
        tabBar = home.findViewById(R.id.home_tabs);
        // Rebuilds the tabs from the home tab layout with the badge and title ids, then binds the
        // bar to the pager so it follows page changes and drags.
        tabBar.configureTabs(R.layout.home_tab_item, 0, R.id.tv_tab_badge, R.id.tab_title, 0, 0);
        tabBar.setViewPager(pager);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Hides every icon so the bar shows titles only.
            tabBar.getChildAt(i).findViewById(R.id.tab_icon).setVisibility(View.GONE);
        }
        // Jumps to page 1 without smooth scrolling; label 1 must take the selected colour at once.
        pager.setCurrentItem(1, false);
        assertEquals(selectedColor, title(1).getCurrentTextColor());

        pager.beginFakeDrag();
        // A negative drag of a quarter of the width moves toward page 2, leaving the pager between
        // pages.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        // The colour check runs after a draw pass onto an ARGB bitmap the size of the bar.
        tabBar.draw(new Canvas(Bitmap.createBitmap(tabBar.getWidth(), tabBar.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(title(1).getCurrentTextColor() != selectedColor);
        pager.endFakeDrag();
    }

    @Test
    public void swipingBlendsTheLabelColoursChannelByChannel() {
        // Halfway from black to white, each colour channel goes 0 + 255 × 0.5 = 127.5, and the
        // expected 0x7F shows the half is dropped; alpha stays FF.
        assertEquals(0xFF7F7F7F, TabContainerView.interpolateColor(0.5f, 0xFF000000, 0xFFFFFFFF));
        // A fraction of 0 returns the start colour unchanged.
        assertEquals(0xFF102030, TabContainerView.interpolateColor(0f, 0xFF102030, 0xFFFFFFFF));
    }
}
