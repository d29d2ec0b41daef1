/*
 * Robolectric tests of person and bot profiles, run as alice against the in-process HomeServer.
 * setUp opens home and waits for the contacts list; tests then reach a profile either by tapping a
 * row at a known index or by building the intent themselves, and follow it to avatars, the bottom
 * sheet, plugin menu items, direct rooms and friend invitations. sheetRows reads whatever bottom
 * sheet is the latest dialog, so it is called again after each click rather than reused. Results
 * are checked on screen, in queued intents, in toasts, in server room state and in the local
 * friend table.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BotInfoActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivity;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.contacts.ContactManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdk.PluginManager;
import com.syvonix.finochatmessage.core.view.RoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A person's profile, opened from a contacts row. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private RecyclerView contacts;
    /**
     * Kept so tests can use the home activity as a context and as the start point for the bot
     * profile.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        contacts = home.findViewById(R.id.list);
        // The contacts load after the activity is visible; more than ten items means the fixed row
        // indices used below exist.
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 10));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row titles of the bottom sheet on screen. */
    private static List<TextView> sheetRows() {
        // Expects the dialog content's first child to be a ViewGroup whose every child is a
        // TextView; any other layout throws ClassCastException here.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) sheet.findViewById(android.R.id.content);
        rows = (ViewGroup) rows.getChildAt(0);
        List<TextView> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            found.add((TextView) rows.getChildAt(i));
        }
        return found;
    }

    /**
     * Native graphics mode makes Robolectric draw real bitmaps, which the pixel comparisons
     * through Host.centre need.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachPersonHasTheirOwnAvatarAndItsTapShowsItLarge() throws Exception {
        ContactsTabTest.rows(contacts);
        // Rows 8 and 9 are A|阿刚 and L|李明, as the deletion test's row list confirms.
        android.widget.ImageView agang = contacts.getChildAt(8).findViewById(R.id.avatar);
        android.widget.ImageView liming = contacts.getChildAt(9).findViewById(R.id.avatar);
        // An image view showing only the placeholder drawable gives the reference value that a
        // loaded avatar must differ from.
        android.widget.ImageView placeholder = new android.widget.ImageView(home);
        placeholder.setImageResource(com.syvonix.finochat.sdkcommon.R.drawable.avatar_placeholder);
        // Each avatar must have loaded (not the placeholder) and the two must differ, so each
        // person's own image is used.
        assertTrue(Host.waitFor(() -> Host.centre(agang) != Host.centre(placeholder) && Host.centre(liming) != Host.centre(placeholder)
                && Host.centre(agang) != Host.centre(liming)));

        ContactsTabTest.rows(contacts);
        contacts.getChildAt(9).performClick();
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, next()).setup().visible().get();
        profile.findViewById(R.id.avatar).performClick();
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, next()).setup().visible().get();
        android.widget.ImageView large = (android.widget.ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ImageView own = profile.findViewById(R.id.avatar);
        // The viewer must show the same picture as the profile avatar, and that picture must not
        // be the placeholder.
        assertTrue(Host.waitFor(() -> Host.centre(large) == Host.centre(own) && Host.centre(own) != Host.centre(placeholder)));
    }

    @Test
    public void deletingAFriendFromTheProfileRemovesItFromTheContactsTab() throws Exception {
        ContactsTabTest.rows(contacts);
        contacts.getChildAt(9).performClick();
        Intent opened = next();
        assertEquals(FriendInfoActivity.class.getName(), opened.getComponent().getClassName());
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, opened).setup().visible().get();
        assertEquals("李明", profile.<TextView>findViewById(R.id.name).getText().toString());
        assertEquals("发消息", profile.<TextView>findViewById(R.id.send_message).getText().toString());

        // The "more" menu item opens the bottom sheet that sheetRows reads.
        shadowOf(profile).clickMenuItem(R.id.more);
        List<String> titles = new ArrayList<>();
        for (TextView row : sheetRows()) {
            titles.add(row.getText().toString());
        }
        // A friend's sheet has four rows, the third being the delete action.
        assertEquals(List.of("投诉", "转发名片", "删除好友", "取消"), titles);
        sheetRows().get(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除好友？", confirm.<TextView>findViewById(android.R.id.message).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(profile::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Advancing the main looper by 400 ms runs tasks posted with up to that delay before the
        // list is polled.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(Host.waitFor(() -> !ContactsTabTest.rows(contacts).contains("L|李明")));
        // With 李明 gone, Z|张芳 moves up to index 9 and 赵敏 follows without a prefix because it shares
        // the Z header.
        assertEquals(List.of("A|阿刚", "Z|张芳", "赵敏"), ContactsTabTest.rows(contacts).subList(8, 11));
    }

    @Test
    public void aPluginsSheetItemReachesThePluginWithItsOwnId() throws Exception {
        // The plugin manager belongs to the shared client, so the menu item and listener added
        // here are removed in the finally block to keep them out of later tests.
        PluginManager plugins = (PluginManager) FinoChatClient.getInstance().pluginManager();
        List<Integer> heard = new ArrayList<>();
        plugins.getPersonDetailOptionMenuItems().add(new IPluginManager.MenuItem(0, "收藏", 0));
        // The listener records only the id of the chosen item, which the assertion below compares
        // with the item added.
        plugins.setPersonDetailOptionMenuSelectListener((context, item, params) -> heard.add(item.getId()));
        try {
            ContactsTabTest.rows(contacts);
            contacts.getChildAt(9).performClick();
            FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, next()).setup().visible().get();
            shadowOf(profile).clickMenuItem(R.id.more);
            // A plugin item is listed first in the sheet, ahead of the profile's own rows.
            assertEquals("收藏", sheetRows().get(0).getText().toString());
            sheetRows().get(0).performClick();
            assertEquals(List.of(0), heard);
            // A plugin item only reaches the listener; no activity is started.
            assertEquals(null, next());
        } finally {
            plugins.getPersonDetailOptionMenuItems().clear();
            plugins.setPersonDetailOptionMenuSelectListener(null);
        }
    }

    @Test
    public void sendMessageOnAFriendsProfileOpensTheirDirectRoomOnTheServer() throws Exception {
        List<String> rows = ContactsTabTest.rows(contacts);
        // The row is found by its text rather than a fixed index.
        contacts.getChildAt(rows.indexOf("A|阿刚")).performClick();
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, next()).setup().visible().get();
        profile.findViewById(R.id.send_message).performClick();
        // Idling lets the room lookup or creation finish and queue the room activity.
        ShadowLooper.idleMainLooper();
        Intent room = next();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room is checked on the server side: it is marked direct and both 阿刚 (@dave) and
        // alice have joined.
        RoomState state = HomeServer.get().state(room.getStringExtra("roomId"));
        assertTrue(state.is_direct);
        assertEquals("join", state.getMember("@dave:um.local").membership);
        assertEquals("join", state.getMember("@alice:um.local").membership);
    }

    @Test
    public void aStrangerCanBeInvitedAndTheAvatarOpensTheViewer() throws Exception {
        // The profile is opened straight from an intent for someone not in alice's contacts, with
        // only userId and name extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("userId", "@gina:um.local").putExtra("name", "周婷");
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().visible().get();
        TextView invite = profile.findViewById(R.id.send_message);
        assertEquals("添加好友", invite.getText().toString());
        invite.performClick();
        // The invite button is disabled once the invitation has been sent.
        assertTrue(Host.waitFor(() -> !invite.isEnabled()));
        assertEquals("已发送好友邀请", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.avatar).performClick();
        ShadowLooper.idleMainLooper();
        Intent viewer = next();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());

        // Not a friend: no delete, complaint or card in the sheet.
        shadowOf(profile).clickMenuItem(R.id.more);
        // A non-friend's sheet has a single row.
        assertEquals(1, sheetRows().size());

        // 周婷 accepts: she joins the direct room the invitation made, which is then the friendship's.
        HomeServer server = HomeServer.get();
        // The invitation created a room that gina belongs to; her first room is taken as that one.
        String room = server.roomsOf("@gina:um.local").get(0);
        JsonObject join = new JsonObject();
        join.addProperty("membership", "join");
        // Sending a member event with gina's id as state key and membership "join" stands for her
        // accepting.
        server.send(room, "@gina:um.local", "m.room.member", "@gina:um.local", join);
        // Contacts are refetched synchronously so the friend table reflects the join before it is
        // read.
        ContactManager.fetchContact().blockingSubscribe();
        assertEquals(room, DbService.INSTANCE.getDaoSession().getFriendDao().load("@gina:um.local").roomId);
    }

    @Test
    public void aBotsIdOpensTheBotProfileAndAnAddedBotsProfileItsRoom() {
        com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity.Companion
                .start(home, "@bot-helper:um.local", null, -1L, false, null, "app-1");
        Intent opened = next();
        assertEquals(BotInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The name extra is the localpart of "@bot-helper:um.local", taken from the id since no
        // name was passed.
        assertEquals("bot-helper", opened.getStringExtra("name"));
        assertEquals("app-1", opened.getStringExtra("botAppId"));
        // A bot the user has: "send message" opens its direct room.
        BotInfoActivity profile = Robolectric.buildActivity(BotInfoActivity.class, opened).setup().visible().get();
        TextView send = profile.findViewById(R.id.send_message);
        assertEquals("发消息", send.getText().toString());
        send.performClick();
        ShadowLooper.idleMainLooper();
        // For a bot alice already has, the existing direct room's id is passed on rather than a
        // new room.
        assertEquals("!direct-a-helper:um.local", next().getStringExtra("roomId"));
    }
}
