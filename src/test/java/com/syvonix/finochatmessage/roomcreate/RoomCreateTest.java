/*
 * Creates groups through several entry points and checks the rooms and memberships the HomeServer
 * ends up with: the home menu, a direct room's add-member row, the selector service and the create
 * screen's companion factory. The create screen opens the contact picker as it starts, so each
 * path answers that picker before pressing done. setUp signs in and blocks until contacts are
 * fetched, so every test starts with the contact list loaded. The result comes back either as a
 * started RoomActivity intent with "roomId", or, when the screen was started for a result, as a
 * result intent with "ROOM_ID".
 */
package com.syvonix.finochatmessage.roomcreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.repository.contacts.ContactManager;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.core.view.RoomActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creating a group: from the conversations tab, from a room, and a friend's direct room reused. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateTest {
    /**
     * ID of the account setUp signs in; rooms it creates are expected to show it as joined.
     */
    private static final String ALICE = "@alice:um.local";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        // Blocks until the contact fetch completes, so the picker and the direct-room lookup see
        // the friend list.
        ContactManager.fetchContact().blockingSubscribe();
    }

    /** The create screen the last started intent asks for, with the people picked in the picker it opens. */
    private RoomCreateActivity createScreen(Intent intent, String... picked) {
        assertEquals(RoomCreateActivity.class.getName(), intent.getComponent().getClassName());
        RoomCreateActivity screen = Robolectric.buildActivity(RoomCreateActivity.class, intent).setup().get();
        // The screen starts the picker itself during setup, so the intent is read from the
        // activity's shadow, not the application's.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker with the given IDs; an empty varargs call gives an empty selection.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Arrays.asList(picked))));
        return screen;
    }

    private static String member(String roomId, String userId) {
        // Throws NullPointerException when the user has no member record in the room, so only call
        // it for users that were added.
        return HomeServer.get().state(roomId).getMember(userId).membership;
    }

    @Test
    public void aGroupOfTwoFriendsFromTheConversationsTabIsCreatedAndOpens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // clickMenuItem returns true only when the home screen handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.conversation_create_room));
        RoomCreateActivity screen = createScreen(shadowOf(app).getNextStartedActivity(), "@bob:um.local", "@carol:um.local");
        ((EditText) screen.findViewById(R.id.room_create_name)).setText("周末爬山");
        screen.findViewById(R.id.room_create_done).performClick();

        // The screen finishes once the room exists, and then the next application intent opens the
        // new room.
        assertTrue(Host.waitFor(screen::isFinishing));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        String roomId = opened.getStringExtra("roomId");
        RoomState state = HomeServer.get().state(roomId);
        assertEquals("周末爬山", state.name);
        // The creator joins, and both picked friends are left invited rather than joined.
        assertEquals("join", member(roomId, ALICE));
        assertEquals("invite", member(roomId, "@bob:um.local"));
        assertEquals("invite", member(roomId, "@carol:um.local"));
        assertEquals(RoomState.HISTORY_VISIBILITY_SHARED, state.getHistoryVisibility());
        // The topic carries a JSON object with a groupProperty key, not just plain text.
        assertTrue(state.topic.contains("\"groupProperty\""));
    }

    @Test
    public void addingPeopleToADirectRoomMakesANewGroupOfAllAndOpensIt() throws Exception {
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class,
                new Intent(app, RoomActivity.class).putExtra("roomId", "!direct-ab:um.local")).setup().get();
        room.onOptionsItemSelected(new RoboMenuItem(R.id.room_detail));
        // The detail page is built only as far as setup; its add-member row starts the create
        // screen, not a plain invite.
        RoomDetailActivity detail = Robolectric.buildActivity(RoomDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.room_detail_member_add).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // the room's members come along; the picker keeps them picked
        assertTrue(intent.getStringArrayListExtra("members").containsAll(Arrays.asList(ALICE, "@bob:um.local")));
        // Only the new person is picked; the direct room's members arrive through the "members"
        // extra.
        RoomCreateActivity screen = createScreen(intent, "@dave:um.local");
        screen.findViewById(R.id.room_create_done).performClick();

        assertTrue(Host.waitFor(screen::isFinishing));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        String roomId = opened.getStringExtra("roomId");
        // A new room is created rather than the direct room gaining a member.
        assertNotEquals("!direct-ab:um.local", roomId);
        assertEquals("join", member(roomId, ALICE));
        assertEquals("invite", member(roomId, "@bob:um.local"));
        assertEquals("invite", member(roomId, "@dave:um.local"));
        // The direct room itself is left unchanged and has no record for the new person.
        assertEquals(null, HomeServer.get().state("!direct-ab:um.local").getMember("@dave:um.local"));
    }

    @Test
    public void oneFriendPickedGivesTheirDirectRoomBack() throws Exception {
        // The room list is recorded beforehand to show that no room gets created.
        List<String> before = HomeServer.get().roomsOf(ALICE);
        // The intent comes from the companion factory with only the creator as a member, rather
        // than from any screen.
        Intent intent = RoomCreateActivity.Companion.intent(app, ALICE, Arrays.asList(ALICE), null, false, true);
        RoomCreateActivity screen = createScreen(intent, "@bob:um.local");
        screen.findViewById(R.id.room_create_done).performClick();

        // No wait is needed: with one friend picked, the screen finishes at once with their
        // existing direct room.
        assertTrue(screen.isFinishing());
        assertEquals("!direct-ab:um.local", shadowOf(app).getNextStartedActivity().getStringExtra("roomId"));
        // The loading indicator stays hidden because no server call is made.
        assertEquals(View.GONE, screen.findViewById(R.id.room_create_loading).getVisibility());
        assertEquals(before, HomeServer.get().roomsOf(ALICE));
    }

    /** The create screen started for a result from the room's screen, as the room's detail asks for it. */
    private RoomCreateActivity fromRoom(String roomId, boolean isGroup) {
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("roomId", roomId)).setup().get();
        // Starts the create screen for a result through the selector service with request code 2,
        // as the room's detail page does.
        ARouter.getInstance().navigation(SelectorService.class).createRoomFromRoom(room, roomId, isGroup, 2);
        // The screen is read from the room's started-for-result queue so that its result intent
        // can be read afterwards.
        RoomCreateActivity screen = Robolectric.buildActivity(RoomCreateActivity.class, shadowOf(room).getNextStartedActivityForResult().intent).setup().get();
        // The picker intent is only taken off the queue; each test sends its own reply.
        shadowOf(screen).getNextStartedActivity(); // the picker
        return screen;
    }

    @Test
    public void aGroupMadeFromAGroupIsOpenAndInvitedByTheBackendWithTheChosenSettings() throws Exception {
        RoomCreateActivity screen = fromRoom("!team:um.local", true);
        shadowOf(screen).receiveResult(new Intent(screen, ContactsPickerActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Arrays.asList("@bob:um.local", "@dave:um.local"))));
        // no encryption without the licence; the rest as chosen
        assertEquals(View.GONE, screen.findViewById(R.id.room_create_encryption).getVisibility());
        // Each checkbox is flipped from its default, which gives the public join rule, invite and
        // posting at 100, history visible from joining, and a secret room.
        for (int id : new int[]{R.id.room_create_invite_only, R.id.room_create_restrict_events, R.id.room_create_history, R.id.room_create_secret}) {
            ((CheckBox) screen.findViewById(id)).toggle();
        }
        screen.findViewById(R.id.room_create_done).performClick();

        assertTrue(Host.waitFor(screen::isFinishing));
        // Started for a result, the screen returns the new room under "ROOM_ID" instead of opening
        // it.
        String roomId = shadowOf(screen).getResultIntent().getStringExtra("ROOM_ID");
        RoomState state = HomeServer.get().state(roomId);
        assertEquals("public", state.join_rule);
        assertEquals("invite", member(roomId, "@dave:um.local"));
        // Invites to a group made from a group go through the backend's invitation endpoint, which
        // the backend logs as a request.
        assertTrue(BackendServer.start().requests.contains("POST /api/v1/chat/groups/" + roomId + "/invitation"));
        assertEquals(100, state.getPowerLevels().invite);
        assertEquals(100, state.getPowerLevels().events_default);
        assertEquals(RoomState.HISTORY_VISIBILITY_JOINED, state.getHistoryVisibility());
        assertTrue(state.is_secret);
        List<Event> timeline = HomeServer.get().timeline(roomId);
        // A secret group also gets a timeline message with the expected body text.
        assertTrue(timeline.stream().anyMatch(e -> e.getContentAsJsonObject().has("body")
                && "此群为保密群,文件将无法被其他成员收藏、转发".equals(e.getContentAsJsonObject().get("body").getAsString())));
    }

    @Test
    public void aDirectRoomKeptAsItIsMakesAGroupThatDoesNotInviteItsCreator() throws Exception {
        RoomCreateActivity screen = fromRoom("!direct-ab:um.local", true);
        // A cancelled picker with no data means no one is added, and the group is made from the
        // direct room's members alone.
        shadowOf(screen).receiveResult(new Intent(screen, ContactsPickerActivity.class), Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.room_create_done).performClick();

        assertTrue(Host.waitFor(screen::isFinishing));
        String roomId = shadowOf(screen).getResultIntent().getStringExtra("ROOM_ID");
        // The creator joins the new group and is not invited, while the direct room's other member
        // is invited.
        assertEquals("join", member(roomId, ALICE));
        assertEquals("invite", member(roomId, "@bob:um.local"));
    }
}
