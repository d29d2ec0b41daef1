/*
 * Robolectric tests that sign in as alice, tap the "云帆科技" row on the home contacts list and build
 * an OrganizationActivity from the intent that tap started. Each level is a fragment in that
 * activity; the helpers find the last non-hidden fragment, wait for its rows and read the
 * breadcrumb list. The tests check level order and letter headers, sidebar letters and their
 * positions, breadcrumb navigation back, relisting after a view is recreated, ranked levels, taps
 * on members and the search bar's intent extras.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.finocontacts.adapter.OrganizationAdapter;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationSearchActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivity;
import com.syvonix.finochat.widget.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** An organisation's tree from the contacts tab: levels, member orders, breadcrumb. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {
    /**
     * Built afresh in every setUp from the intent the organisation row started.
     */
    private OrganizationActivity organization;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView contacts = home.findViewById(R.id.list);
        // Waiting for more than ten items ensures the organisation row is in the list before it is
        // tapped.
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 10));
        tap(contacts, "云帆科技");
        Intent opened = next();
        organization = Robolectric.buildActivity(OrganizationActivity.class, opened).setup().visible().get();
    }

    /**
     * Each call removes and returns the oldest intent queued on the application's shadow, or null
     * when nothing was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches by suffix because member rows carry a letter prefix such as "S|孙强"; the first match
     * is clicked through the child at the same index, and a missing text fails with the rows that
     * were seen.
     */
    private static void tap(RecyclerView list, String text) {
        List<String> rows = ContactsTabTest.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).endsWith(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** The rows of the page on top, once its members are there. */
    private List<String> page(int members) throws Exception {
        RecyclerView list = top();
        // The level fills in while Host.waitFor polls, so rows are read only once at least the
        // expected number of items exist.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() >= members));
        return ContactsTabTest.rows(list);
    }

    private RecyclerView top() {
        // Idling the main looper first lets pending fragment transactions run, so the fragment
        // scan sees the level just pushed or popped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment shown = null;
        // The last non-hidden fragment wins, so after deeper levels are pushed and earlier ones
        // hidden the newest level is the one read; with none visible, shown stays null and the
        // call below throws.
        for (androidx.fragment.app.Fragment f : organization.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        return shown.requireView().findViewById(R.id.organization_recycler_view);
    }

    private List<String> crumbs() {
        return ContactsTabTest.rows(organization.findViewById(R.id.navigation));
    }

    @Test
    public void opensTheTreeAndTheBreadcrumbStepsBack() throws Exception {
        // Branches by rank (higher first), then members A-Z with letter headers; a member not
        // activated yet is greyed.
        assertEquals(Arrays.asList("销售部", "研发部", "S|孙强", "W|王小丽"), page(4));
        assertEquals(Arrays.asList("通讯录", "云帆科技"), crumbs());
        SideBar sidebar = organization.findViewById(R.id.sidebar);
        // "↑" is the entry for pinned members, followed by the letters that have members on this
        // level.
        assertEquals(Arrays.asList("↑", "S", "W"), sidebar.getLetters());
        OrganizationAdapter adapter = (OrganizationAdapter) top().getAdapter();
        // Rows are 销售部 (0), 研发部 (1), S|孙强 (2), W|王小丽 (3), so 'W' maps to 3 and a letter with no
        // members to -1.
        assertEquals(3, adapter.positionOfLetter('W'));
        assertEquals(-1, adapter.positionOfLetter('X'));

        tap(top(), "研发部");
        // The pinned member first, then A-Z.
        assertEquals(Arrays.asList("移动组", "Z|赵敏", "C|陈刚", "L|李明"), page(4));
        // A pinned member belongs to "↑", not to its letter.
        assertEquals(-1, ((OrganizationAdapter) top().getAdapter()).positionOfLetter('Z'));
        // Rows here are 移动组 (0), pinned 赵敏 (1), C|陈刚 (2), so 'C' is 2 while 'Z' has no position.
        assertEquals(2, ((OrganizationAdapter) top().getAdapter()).positionOfLetter('C'));
        tap(top(), "移动组");
        // The sub-branch holds a single member and the breadcrumb grows by one entry per level
        // entered.
        assertEquals(Arrays.asList("L|李明"), page(1));
        assertEquals(Arrays.asList("通讯录", "云帆科技", "研发部", "移动组"), crumbs());

        // A middle crumb pops back to its level; the first closes the screen.
        organization.<RecyclerView>findViewById(R.id.navigation).getChildAt(1).performClick();
        assertEquals(Arrays.asList("通讯录", "云帆科技"), crumbs());
        assertEquals(Arrays.asList("销售部", "研发部", "S|孙强", "W|王小丽"), page(4));
        // Child 0 is "通讯录", the crumb for leaving the organisation screen entirely.
        organization.<RecyclerView>findViewById(R.id.navigation).getChildAt(0).performClick();
        assertTrue(organization.isFinishing());
    }

    @Test
    public void aLevelWhoseViewIsMadeAgainListsItsRowsAgain() throws Exception {
        page(4);
        androidx.fragment.app.FragmentManager fragments = organization.getSupportFragmentManager();
        androidx.fragment.app.Fragment level = fragments.getFragments().stream()
                .filter(f -> f instanceof com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationFragment).findFirst().get();
        // Detaching and reattaching the same fragment destroys and recreates its view without a
        // new fragment instance, so the rows must be loaded into the new view.
        fragments.beginTransaction().detach(level).commitNow();
        fragments.beginTransaction().attach(level).commitNow();
        assertEquals(Arrays.asList("销售部", "研发部", "S|孙强", "W|王小丽"), page(4));
    }

    @Test
    public void aRankedLevelListsMembersByRankWithoutHeaders() throws Exception {
        page(4);
        tap(top(), "销售部");
        // Rows on this level have no "X|" letter prefix, unlike the top level.
        assertEquals(Arrays.asList("周婷", "张芳"), page(2));
    }

    @Test
    public void aMemberOpensTheProfileUnlessNotActivated() throws Exception {
        page(4);
        tap(top(), "王小丽");
        Intent profile = next();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // 王小丽's row opens a profile whose userId is alice's own id.
        assertEquals("@alice:um.local", profile.getStringExtra("userId"));
        tap(top(), "孙强");
        // For the member not yet activated no activity is queued; a toast is shown instead.
        assertEquals(null, next());
        assertEquals("该用户尚未激活", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSearchBarSearchesThisOrganisation() {
        organization.findViewById(R.id.searcher).performClick();
        Intent search = next();
        assertEquals(OrganizationSearchActivity.class.getName(), search.getComponent().getClassName());
        // The organisation id "yf" and type "company" are the same extras SearchAndGroupsTest
        // passes to open this search directly.
        assertEquals("yf", search.getStringExtra("EXTRA_CONTACT_ID"));
        assertEquals("company", search.getStringExtra("EXTRA_CONTACT_TYPE"));
    }
}
