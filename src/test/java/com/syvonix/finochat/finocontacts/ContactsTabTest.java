/*
 * Tests the contacts tab on HomeActivity, which loads from the backend's contacts API and reacts
 * to rooms on HomeServer. setUp waits until the list holds more than 10 items. The static rows()
 * helper, which ForwardTest reuses, lays a list out tall and joins each row's visible, non-empty
 * TextView texts depth-first with "|". fetches() counts the logged contacts requests, so tests can
 * check that a room invite or a reattached view causes exactly one more load.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationActivity;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.widget.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The contacts tab on the home, from the contacts API of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    private HomeActivity home;
    private RecyclerView list;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        Host.signIn("alice", "alice123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        list = home.findViewById(R.id.list);
        // Loading is asynchronous; more than 10 items means the entries and friend rows have all
        // arrived (12 rows are expected).
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() > 10));
    }

    /** The texts of the list's rows: a row's shown texts joined by "|". */
    static List<String> rows(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // An exact 480×6000 layout is tall enough that every row is a child, so child indices
        // match adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        // Hidden subtrees add nothing, so labels that are not shown never reach the row text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped; a row with no text at all becomes "", as the sixth expected
        // row shows.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first over children in layout order, so a letter header comes before the name in
        // its row, as in "A|阿刚".
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsEntriesOrganisationsAndFriendsAToZWithLetterHeaders() {
        // The fixed entries, a blank spacer, the organisation rows, then friends A to Z; only the
        // first friend under each letter carries the letter, so the second Z friend is a bare
        // name.
        assertEquals(Arrays.asList("搜索", "新的邀请", "我的群组", "标签", "我的机器人", "",
                "云帆科技", "外部联系人", "A|阿刚", "L|李明", "Z|张芳", "赵敏"), rows(list));
        SideBar sidebar = home.findViewById(R.id.sidebar);
        // The sidebar holds an up arrow, then one letter per header in the list.
        assertEquals(Arrays.asList("↑", "A", "L", "Z"), sidebar.getLetters());
    }

    private int fetches() {
        // Counts while holding the list's own lock, since the backend adds to the same list as
        // requests arrive.
        synchronized (backend.requests) {
            return java.util.Collections.frequency(backend.requests, "GET /api/v1/contacts");
        }
    }

    @Test
    public void reloadsWhenTheUserIsInvitedToARoom() throws Exception {
        int before = fetches();
        HomeServer server = HomeServer.get();
        // An invite for the signed-in user must set off exactly one contacts reload.
        server.createRoom(server.userId("bob"), "新群", false, Collections.singletonList(server.userId("alice")), null);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(Host.waitFor(() -> fetches() == before + 1));
        // After the reload, row 11 is still the last friend, so the list was rebuilt rather than
        // appended to.
        assertEquals("赵敏", rows(list).get(11));
    }

    @Test
    public void aNewViewListsTheEntriesOnceAndStillReloads() throws Exception {
        androidx.fragment.app.FragmentManager fragments = home.getSupportFragmentManager();
        androidx.fragment.app.Fragment page = fragments.getFragments().stream()
                .filter(f -> f instanceof com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment).findFirst().get();
        int before = fetches();
        // Detaching and attaching the same fragment recreates its view without a new fragment; the
        // new view must load once and list each entry once.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        RecyclerView again = page.requireView().findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> fetches() == before + 1));
        assertEquals(Arrays.asList("搜索", "新的邀请", "我的群组", "标签", "我的机器人", "",
                "云帆科技", "外部联系人", "A|阿刚", "L|李明", "Z|张芳", "赵敏"), rows(again));

        HomeServer server = HomeServer.get();
        server.createRoom(server.userId("bob"), "新群", false, Collections.singletonList(server.userId("alice")), null);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The reattached view still listens for invites: one more fetch makes the count before +
        // 2.
        assertTrue(Host.waitFor(() -> fetches() == before + 2));
    }

    @Test
    public void theEntriesOpenTheirScreensAndTheBotsPageListsTheUsersBots() throws Exception {
        rows(list);
        // Child 4 is the bots entry in the order shown above.
        list.getChildAt(4).performClick();
        Intent bots = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mybots", bots.getStringExtra("EXTRA_TYPE"));
        assertEquals("friend", bots.getStringExtra("EXTRA_BOT_TYPE"));
        OrganizationActivity botsPage = Robolectric.buildActivity(OrganizationActivity.class, bots).setup().visible().get();
        RecyclerView botList = botsPage.findViewById(R.id.organization_recycler_view);
        assertTrue(Host.waitFor(() -> botList.getAdapter().getItemCount() == 1));
        // The bots page lists one bot as letter, name and tag.
        assertEquals(Collections.singletonList("X|小助手|机器人"), rows(botList));
        // Child 7 is the external contacts row.
        list.getChildAt(7).performClick();
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.syvonix.ExternalContacts.REQ", external.getStringExtra("EXTRA_ID"));
    }

    @Test
    public void theRoutedContactsPageShowsInAPageContainer() throws Exception {
        // Routes to the contacts page by path with a title; the next started intent is the
        // container activity that hosts it.
        FragmentContainerActivity.startRoute(home, "/finocontacts/contactsFragment", "通讯录");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().visible().get();
        assertTrue(Host.waitFor(() -> page.findViewById(R.id.list) != null
                && ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount() > 10));
        // The title passed to startRoute becomes the container's title.
        assertEquals("通讯录", page.getTitle().toString());
    }

    @Test
    public void newInvitationsListsInvitedRoomsToAcceptOrDecline() throws Exception {
        HomeServer server = HomeServer.get();
        String alice = server.userId("alice");
        // Two invites from different users, so one can be accepted and the other declined.
        String kept = server.createRoom(server.userId("bob"), "新群", false, Collections.singletonList(alice), null);
        String declined = server.createRoom(server.userId("carol"), "旧群", false, Collections.singletonList(alice), null);
        rows(list);
        // Child 1 is the new-invitations entry.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().visible().get();
        // The invitations list is the first child of the content root's first child.
        android.view.ViewGroup container = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView invited = (RecyclerView) container.getChildAt(0);
        assertEquals(2, invited.getAdapter().getItemCount());
        for (String name : Arrays.asList("新群", "旧群")) {
            List<String> shown = rows(invited);
            // Rows are read again on each pass because an answered invite leaves the list; the row
            // containing the room name is then long-pressed.
            invited.getChildAt(shown.indexOf(shown.stream().filter(r -> r.contains(name)).findFirst().get())).performLongClick();
            android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            // The expected memberships below show that menu item 0 accepts and item 1 declines.
            android.view.MenuItem item = menu.getMenu().getItem(name.equals("新群") ? 0 : 1);
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            ShadowLooper.idleMainLooper();
        }
        // Accepting joins the room and declining leaves it, on the server.
        assertEquals("join", server.state(kept).getMember(alice).membership);
        assertEquals("leave", server.state(declined).getMember(alice).membership);
        // Accepting also opens the joined room, passing its id as the roomId extra.
        assertEquals(kept, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("roomId"));
        // Both answered invitations are gone from the list.
        assertEquals(0, invited.getAdapter().getItemCount());
    }
}
