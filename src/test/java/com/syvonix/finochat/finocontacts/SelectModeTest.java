/*
 * Organisation pages in multi-select mode, hosted by Picker, a minimal activity implementing
 * ContactsCallback, and the contacts picker built from an intent with a "joined" extra. Picker
 * hands the fragment a live list of picked ids, the ids already joined and whether strangers may
 * be picked; its onClicked and onRemoved callbacks edit that list. open pushes an
 * OrganizationFragment into Picker's container and waits for one row's checkbox to be enabled
 * before the tests tap rows and read boxes. Tests check that joined members, unactivated users,
 * strangers and the signed-in user cannot be picked, that select-all picks the rest, and that a
 * reused row drops a stale tick.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity;
import com.syvonix.finochat.model.contact.FriendDeleting;
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationFragment;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.contacts.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Organisation pages in multi-select mode (selectStatus 2), as the pickers host them. */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {

    /** A picker screen: what it was given and what the user picked. */
    public static class Picker extends BaseActivity implements ContactsCallback {
        /**
         * The same list is returned by candidatesList, so the fragment sees the selection as it
         * changes.
         */
        final List<String> picked = new ArrayList<>();
        /**
         * Empty unless a test sets it before open.
         */
        List<String> joined = Collections.emptyList();
        /**
         * Read through isStrangerSelectable; open sets it before creating the fragment.
         */
        boolean strangers;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A FrameLayout with the container id gives pushFragment somewhere to add fragments.
            View container = new android.widget.FrameLayout(this);
            container.setId(R.id.container);
            setContentView(container);
        }

        /**
         * 2 selects multi-select mode.
         */
        @Override public int selectStatus() { return 2; }
        @NonNull @Override public List<String> candidatesList() { return picked; }
        @NonNull @Override public List<String> membersJoined() { return joined; }
        @Override public void onClicked(@NonNull String userId, @NonNull String userName) {
            // Tapping an already picked user does not add a duplicate.
            if (!picked.contains(userId)) picked.add(userId);
        }
        @Override public void onRemoved(@NonNull String userId) { picked.remove(userId); }
        @Override public void pushFragment(@NonNull Fragment fragment) {
            // commitNow means the fragment's view exists when pushFragment returns, which open
            // relies on via requireView; fragments are added on top, not replaced.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
        @Override public boolean isStrangerSelectable() { return strangers; }
        /**
         * The signed-in user is never selectable through this host.
         */
        @Override public boolean isMeSelectable() { return false; }
    }

    private Picker picker;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        ContactManager.fetchContact().blockingSubscribe();
        picker = Robolectric.buildActivity(Picker.class).setup().visible().get();
    }

    /** Opens the level and waits until row ready (a friend's) is pickable. */
    private void open(String id, String name, boolean strangers, int ready) throws Exception {
        picker.strangers = strangers;
        // The level is opened by id with type "company", and the stranger flag is passed to the
        // fragment as well.
        OrganizationFragment page = OrganizationFragment.Companion.newInstanceWithId(id, "company", name, strangers, false);
        picker.pushFragment(page);
        list = page.requireView().findViewById(R.id.organization_recycler_view);
        // The wait needs more than ready rows and that row's box enabled; with ready 2 that means
        // at least three rows.
        assertTrue(Host.waitFor(() -> ContactsTabTest.rows(list).size() > ready && box(ready).isEnabled()));
    }

    /**
     * The checkbox lives inside the row view at the given child index.
     */
    private CheckBox box(int row) {
        return list.getChildAt(row).findViewById(R.id.contacts_check_box);
    }

    @Test
    public void joinedMembersAreNotPickableAndSelectAllPicksTheRest() throws Exception {
        // @bob:um.local is 李明, the last row of 研发部.
        picker.joined = Collections.singletonList("@bob:um.local");
        open("yf-rd", "研发部", false, 2);
        // 移动组, 赵敏, 陈刚, 李明 (joined)
        assertEquals(View.VISIBLE, box(1).getVisibility());
        assertFalse(box(3).isEnabled());
        // Tapping row 2 (陈刚) picks @dave:um.local through onClicked and ticks the box.
        list.getChildAt(2).performClick();
        assertEquals(Collections.singletonList("@dave:um.local"), picker.picked);
        assertTrue(box(2).isChecked());

        TextView selectAll = picker.findViewById(R.id.textBtn);
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();
        ShadowLooper.idleMainLooper();
        // Select-all adds the remaining pickable member @erin after the already picked @dave,
        // leaving out the joined @bob.
        assertEquals(Arrays.asList("@dave:um.local", "@erin:um.local"), picker.picked);
        assertEquals("取消全选", selectAll.getText().toString());
        selectAll.performClick();
        // A second tap removes every pick.
        assertTrue(picker.picked.isEmpty());
    }

    @Test
    public void aJoinedFriendsRowShowsNoTickOfTheRowItTookOver() throws Exception {
        // ContactsPickerActivity reads the joined ids from a string array list extra named
        // "joined".
        android.content.Intent intent = new android.content.Intent(picker, ContactsPickerActivity.class)
                .putStringArrayListExtra("joined", new ArrayList<>(Collections.singletonList("@bob:um.local")));
        ContactsPickerActivity contacts = Robolectric.buildActivity(ContactsPickerActivity.class, intent).setup().visible().get();
        list = contacts.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> ContactsTabTest.rows(list).contains("A|阿刚")));
        int row = ContactsTabTest.rows(list).indexOf("A|阿刚");
        list.getChildAt(row).performClick();
        CheckBox ticked = list.getChildAt(row).findViewById(R.id.checkBox);
        assertTrue(ticked.isChecked());
        // 阿刚 stops being a friend: 李明 (joined) takes the row.
        ContactsApiProvider.api().deleteFriend(new FriendDeleting("@dave:um.local")).blockingFirst();
        RxBus.post(new ContactsUIEvent(true));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        // 李明 now occupies the row index 阿刚 had, so that row view shows a different person.
        assertTrue(Host.waitFor(() -> ContactsTabTest.rows(list).indexOf("L|李明") == row));
        assertFalse(list.getChildAt(row).<CheckBox>findViewById(R.id.checkBox).isChecked());
    }

    @Test
    public void strangersAndMeArePickableOnlyWhenAllowed() throws Exception {
        // Strangers are allowed here; rows are 销售部, 研发部, 孙强 and 王小丽.
        open("yf", "云帆科技", true, 2);
        // 销售部, 研发部, 孙强 (not a friend, not activated), 王小丽 (me)
        list.getChildAt(2).performClick();
        // Even with strangers allowed, the unactivated 孙强 is not picked and a toast says why.
        assertTrue(picker.picked.isEmpty());
        assertEquals("用户尚未激活", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Row 3 is the signed-in user, whose box stays disabled because isMeSelectable is false.
        assertFalse(box(3).isEnabled());
        // A second level is pushed on top with strangers disallowed, and list now points at it.
        open("yf-sales", "销售部", false, 1);
        // 周婷 (not a friend), 张芳
        ContactsTabTest.rows(list);
        // 周婷 is not a friend, so with strangers disallowed her box is disabled.
        assertFalse(box(0).isEnabled());
    }
}
