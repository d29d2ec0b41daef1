/*
 * Runs the tag screens end to end under Robolectric after signing an account in through Host. Each
 * step follows the activity the previous screen started, read from the application shadow, and
 * builds the next screen from that intent. One test goes from the home contacts list to the tag
 * browser and then to a tag's user preview. Another picks tags in TagsTypesActivity from the
 * contacts picker and checks on the HomeServer that their users were invited to a new room. The
 * others check the picker's three tabs, and creating a first tag from the empty view.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.android.material.tabs.TabLayout;
import com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity;
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity;
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tag screens: the tags entry of the contacts tab, and picking tags to make a group. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * Pops the most recent start recorded on the application, so each call consumes one start and
     * gives null when none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The test accounts use the user id followed by "123" as their password.
     */
    private static void signIn(String user) throws Exception {
        Host.start();
        Host.signIn(user, user + "123");
    }

    /** The list of tags of type ("TYPE_ALL", "TYPE_SYSTEM", "TYPE_CUST") in the picker, or null while it is empty. */
    private static RecyclerView list(TagsTypesActivity types, String type) {
        // requireArguments throws for a fragment without arguments, so every fragment in the
        // manager must carry a "TYPE" argument.
        for (Fragment page : types.getSupportFragmentManager().getFragments()) {
            if (type.equals(page.requireArguments().getString("TYPE"))) {
                return page.requireView().findViewById(R.id.tagList);
            }
        }
        // Reached when no fragment has that TYPE argument yet, so callers poll until the result is
        // non-null.
        return null;
    }

    @Test
    public void theTagsEntryListsTheTagsAndAChipPreviewsItsUsers() throws Exception {
        signIn("alice");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView contacts = home.findViewById(R.id.list);
        // The contacts list loads asynchronously, so the test polls until it has more than ten
        // items.
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 10));
        ContactsTabTest.rows(contacts);
        // Row index 3 is expected to start TagsBrowserActivity, which next() then picks up.
        contacts.getChildAt(3).performClick();
        TagsBrowserActivity browser = Robolectric.buildActivity(TagsBrowserActivity.class, next()).setup().visible().get();
        ViewGroup chips = browser.findViewById(R.id.tags);
        // Chip text has the form name(count), where count is the number of users in that tag.
        assertTrue(Host.waitFor(() -> chips.getChildCount() == 4));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(chips.getChildAt(i).<TextView>findViewById(R.id.tagText).getText().toString());
        }
        assertEquals(Arrays.asList("客户(1)", "老同学(2)", "销售(2)", "研发(3)"), texts);

        // Index 3 is the three-user tag; its preview reuses the chip text as its title and lists
        // those three users.
        chips.getChildAt(3).performClick();
        TagsUsersPreviewActivity preview = Robolectric.buildActivity(TagsUsersPreviewActivity.class, next()).setup().visible().get();
        assertEquals("研发(3)", preview.getTitle().toString());
        ViewGroup content = preview.findViewById(android.R.id.content);
        // The first child of the preview's content view is the RecyclerView of users.
        assertEquals(Arrays.asList("李明", "陈刚", "赵敏"), ContactsTabTest.rows((RecyclerView) content.getChildAt(0)));
    }

    @Test
    public void pickingTagsInTheContactsPickerMakesAGroupOfTheirUsers() throws Exception {
        signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPickerActivity.class)
                .putExtra("createRoom", true).putExtra("EXTRA_STATUS", 1024);
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, intent).setup().visible().get();
        RecyclerView contacts = picker.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 5));
        assertEquals("标签建群", ContactsTabTest.rows(contacts).get(1));
        contacts.getChildAt(1).performClick();
        // The tag picker is started for result, so its intent comes from the picker's own shadow
        // and its result is handed back later with receiveResult.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        TagsTypesActivity types = Robolectric.buildActivity(TagsTypesActivity.class, pick).setup().visible().get();
        RecyclerView tags = list(types, "TYPE_ALL");
        assertTrue(Host.waitFor(() -> tags.getAdapter().getItemCount() == 4));
        // The TYPE_ALL list orders the same four tags differently from the browser's chips.
        assertEquals(Arrays.asList("客户(1)", "老同学(2)", "研发(3)", "销售(2)"), ContactsTabTest.rows(tags));
        // Picks the first two tags, with one and two users, so three user invitations are expected
        // in all.
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        // Menu item 1 confirms the picks, and the screen finishes once the group has been made.
        shadowOf(types).clickMenuItem(1);
        assertTrue(Host.waitFor(types::isFinishing));

        // The newest room listed for one account is taken as the room just made, and the users of
        // the picked tags must hold invites to it.
        HomeServer server = HomeServer.get();
        List<String> erinRooms = server.roomsOf(server.userId("erin"));
        String made = erinRooms.get(erinRooms.size() - 1);
        assertEquals("invite", server.state(made).getMember(server.userId("bob")).membership);
        assertEquals("invite", server.state(made).getMember(server.userId("carol")).membership);
        // The new room's id is also passed to the activity started next.
        assertEquals(made, next().getStringExtra("roomId"));
        // Feeding the tag picker's result back into the contacts picker makes the contacts picker
        // finish.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void thePickerShowsTheSystemCustomAndAllLists() throws Exception {
        signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagsTypesActivity.class).putExtra("type", 2);
        TagsTypesActivity types = Robolectric.buildActivity(TagsTypesActivity.class, intent).setup().visible().get();
        TabLayout tabs = types.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("全部", "系统标签", "自定义标签"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        // The system and custom lists fill asynchronously, so both must reach two items before
        // their rows are read.
        assertTrue(Host.waitFor(() -> list(types, "TYPE_SYSTEM").getAdapter().getItemCount() == 2
                && list(types, "TYPE_CUST").getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList("研发(3)", "销售(2)"), ContactsTabTest.rows(list(types, "TYPE_SYSTEM")));
        assertEquals(Arrays.asList("客户(1)", "老同学(2)"), ContactsTabTest.rows(list(types, "TYPE_CUST")));
        // The all list holds the two system tags and the two custom tags together.
        assertEquals(4, list(types, "TYPE_ALL").getAdapter().getItemCount());
    }

    @Test
    public void withoutTagsTheEmptyViewOffersToCreateOne() throws Exception {
        // This account is expected to have no tags, so the empty view with a create button
        // appears.
        signIn("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagsTypesActivity.class).putExtra("type", 2);
        TagsTypesActivity types = Robolectric.buildActivity(TagsTypesActivity.class, intent).setup().visible().get();
        // create_tag exists only after the empty view has been inflated, hence the polling.
        assertTrue(Host.waitFor(() -> types.findViewById(R.id.create_tag) != null));
        types.findViewById(R.id.create_tag).performClick();
        Intent create = next();
        assertEquals(TagManagerActivity.class.getName(), create.getComponent().getClassName());
        TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class, create).setup().visible().get();
        ((TextView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0)).setText("同事");
        shadowOf(manager).clickMenuItem(1);
        assertTrue(Host.waitFor(manager::isFinishing));
        // Runs queued main-thread work so the types screen can reload after the manager finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(Host.waitFor(() -> list(types, "TYPE_CUST") != null));
        // A newly made tag has no users, hence the count of 0.
        assertEquals(Arrays.asList("同事(0)"), ContactsTabTest.rows(list(types, "TYPE_CUST")));
    }
}
