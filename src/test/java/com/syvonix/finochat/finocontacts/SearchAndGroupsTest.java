/*
 * Robolectric tests, run as alice, of the organisation member search, the local search of external
 * contacts, the contacts tab's search and the "my groups" screen. Search screens are built
 * straight from intents with the extras the app passes; the contacts tab tests instead tap fixed
 * rows on home and build the activity from the queued intent. After typing, each test advances the
 * main looper before polling, then reads rows through ContactsTabTest.rows. The groups test first
 * creates two rooms on the HomeServer so the created and joined tabs can be compared.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.android.material.tabs.TabLayout;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationSearchActivity;
import com.syvonix.finochat.conversation.SearchActivity;
import com.syvonix.finochat.finocontacts.contact.recent.view.MyGroupActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Searching an organisation's members and, from the contacts tab, friends and rooms; "my groups". */
@RunWith(RobolectricTestRunner.class)
public class SearchAndGroupsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
    }

    @Test
    public void searchFindsAMemberByNameAndSaysSoWhenNothingMatches() throws Exception {
        // The same extras the organisation screen's search bar sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationSearchActivity.class)
                .putExtra("EXTRA_CONTACT_ID", "yf").putExtra("EXTRA_CONTACT_TYPE", "company");
        OrganizationSearchActivity search = Robolectric.buildActivity(OrganizationSearchActivity.class, intent).setup().visible().get();
        RecyclerView list = search.findViewById(R.id.list);
        EditText query = search.findViewById(R.id.et_search);

        query.setText("李");
        // Advancing the main looper 400 ms runs tasks the text change posted with up to that delay
        // before the result count is polled.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(Collections.singletonList("李明"), ContactsTabTest.rows(list));

        query.setText("不存在的人");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // With no match, the list is removed from its parent and the empty text quotes the query.
        assertTrue(Host.waitFor(() -> list.getParent() == null));
        TextView empty = search.findViewById(R.id.text);
        assertEquals("没有找到与“不存在的人”相关的结果", empty.getText().toString());
    }

    @Test
    public void externalContactsAreSearchedLocallyByTheQuery() throws Exception {
        // Contacts are fetched first so the local store holds the external contacts this search
        // reads.
        com.syvonix.finochat.repository.contacts.ContactManager.fetchContact().blockingSubscribe();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationSearchActivity.class)
                .putExtra("EXTRA_CONTACT_ID", "com.syvonix.ExternalContacts.REQ");
        OrganizationSearchActivity search = Robolectric.buildActivity(OrganizationSearchActivity.class, intent).setup().visible().get();
        RecyclerView list = search.findViewById(R.id.list);
        search.<EditText>findViewById(R.id.et_search).setText("yu");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // The lower-case query "yu" matches "Yuki", so the match ignores case.
        assertEquals(Collections.singletonList("Yuki"), ContactsTabTest.rows(list));
        assertEquals(android.view.View.GONE, search.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void theContactsTabsSearchFindsAFriendByRemarkAndOpensTheProfile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView contacts = home.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 10));
        ContactsTabTest.rows(contacts);
        // The first contacts row opens the search screen.
        contacts.getChildAt(0).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        search.<EditText>findViewById(R.id.search_query).setText("阿刚");
        ListView results = search.findViewById(R.id.search_results);
        // The query 阿刚 is the friend's remark, and the result for it opens @dave's profile.
        assertEquals("阿刚", results.getAdapter().getItem(0));
        shadowOf(results).performItemClick(0);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("@dave:um.local", profile.getStringExtra("userId"));
    }

    @Test
    public void myGroupsListsCreatedAndJoinedRooms() throws Exception {
        HomeServer server = HomeServer.get();
        // Alice creates 周报群 inviting bob, while bob creates 邀请中 inviting alice; alice never joins
        // the latter, so it is in neither tab.
        server.createRoom(server.userId("alice"), "周报群", false, Collections.singletonList(server.userId("bob")), null);
        server.createRoom(server.userId("bob"), "邀请中", false, Collections.singletonList(server.userId("alice")), null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView contacts = home.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 10));
        // The third contacts row opens "my groups".
        contacts.getChildAt(2).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class, opened).setup().visible().get();
        ViewPager pager = groups.findViewById(R.id.pager);
        assertTrue(Host.waitFor(() -> pager.getAdapter() != null));
        TabLayout tabs = groups.findViewById(R.id.tab);
        assertEquals("我创建的", tabs.getTabAt(0).getText().toString());
        assertEquals("我加入的", tabs.getTabAt(1).getText().toString());

        // The count "1人" for 周报群 shows that only joined members are counted, not the invited bob.
        assertEquals(Arrays.asList("周报群|1人", "项目组|3人"), ContactsTabTest.rows((RecyclerView) pager.getChildAt(0)));
        pager.setCurrentItem(1);
        // Idling lets the second page's list be laid out after switching tabs.
        ShadowLooper.idleMainLooper();
        List<String> joined = ContactsTabTest.rows((RecyclerView) pager.getChildAt(1));
        // Rooms alice created appear again under joined; a private channel carries a third field,
        // "私密频道".
        assertEquals(Arrays.asList("周报群|1人", "消息样例|2人", "公司公告|3人|私密频道", "项目组|3人"), joined);
    }
}
