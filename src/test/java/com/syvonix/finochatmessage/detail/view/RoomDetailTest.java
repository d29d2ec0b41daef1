/*
 * Drives the room detail screen and the screens it opens under Robolectric, checking both the
 * views and the room state the HomeServer singleton holds afterwards. Every test signs in a seeded
 * account first, and most then reach the detail page through the room screen's menu item. Each
 * click's started intent is read from the application's shadow and built into the next activity.
 * setUp starts the host and points ARouter at this test's application before any screen exists, so
 * the intents launched through it land in the queue these helpers read. Server changes arrive
 * asynchronously, so assertions on their effects poll through Host.waitFor instead of reading
 * once.
 */
package com.syvonix.finochatmessage.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.syvonix.finochat.components.widget.TextItemView;
import com.syvonix.finochat.components.widget.TextSwitchView;
import com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.core.view.RoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.RoomMember;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** A room's detail page and the screens it opens, over the chat stand-in's seeded rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailTest {
    /**
     * Group room most tests work on; its seeded state is expected to hold three members and to be
     * administered by the account those tests sign in with.
     */
    private static final String TEAM = "!team:um.local";
    /**
     * Intents are read from this application's shadow, so activities started through the
     * application context are seen as well as those started by an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs first in every test, ahead of any sign-in, HomeServer lookup or screen the test
        // creates.
        Host.start();
        // ARouter keeps the application it was first set up with; each test here has its own.
        Field routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        // Lets the reflective write reach the field whatever its declared access; the field is
        // static, so the target passed to set is null.
        routerContext.setAccessible(true);
        // Without this, navigation started through the router would use an earlier test's
        // application, and started() would find no intent in this test's queue.
        routerContext.set(null, app);
    }

    /**
     * Reads the server's own view of a room, so assertions check what was applied there rather
     * than what a screen happens to display.
     */
    private static RoomState server(String roomId) {
        return HomeServer.get().state(roomId);
    }

    /**
     * Removes the next intent from the application's queue; a second call returns the intent after
     * it, so each started screen must be read exactly once.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks the target class before building, so a navigation to the wrong screen fails here with
     * both class names instead of later with a cast or null error.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The room screen's "详情" leads to the detail page. */
    private RoomDetailActivity detail(String roomId) {
        // The room screen is built only to fire its detail menu item; the test keeps no reference
        // to it.
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("roomId", roomId)).setup().get();
        // Calls the handler directly with a fake menu item, so no options menu has to be inflated
        // or shown.
        room.onOptionsItemSelected(new RoboMenuItem(R.id.room_detail));
        return open(RoomDetailActivity.class, started());
    }

    /**
     * Both overloads cast to TextView, so an id that names a non-text view fails with a
     * ClassCastException instead of a false mismatch.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void groupDetailShowsItsMembers() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        assertEquals("项目组", text(detail, R.id.room_title));
        // The count label and the avatar strip must agree: three members give "3人" and three
        // adapter items.
        assertEquals("3人", text(detail, R.id.room_member_num));
        RecyclerView strip = detail.findViewById(R.id.room_detail_avatars_list);
        assertEquals(3, strip.getAdapter().getItemCount());
        // The management row is visible only for an account that manages the room; the direct-room
        // test expects it GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_management).getVisibility());

        detail.findViewById(R.id.group_qrcode).performClick();
        RoomQRCodeActivity code = open(RoomQRCodeActivity.class, started());
        android.widget.ImageView image = code.findViewById(R.id.room_qrcode_image);
        assertTrue(image.getDrawable() != null);
        // The content description carries the link the code encodes, so the payload is checked
        // without reading the bitmap; Uri.encode turns the room ID's colon into %3A and leaves the
        // leading '!' as it is.
        assertEquals("finochat://room?roomId=" + android.net.Uri.encode(TEAM), image.getContentDescription().toString());
    }

    @Test
    public void addingMemberInvitesThem() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        detail.findViewById(R.id.room_detail_member_add).performClick();
        Intent pick = started();
        assertEquals(ContactsPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told who is already in the room through the "joined" extra, and an
        // existing member must be listed there.
        assertTrue(pick.getStringArrayListExtra("joined").contains("@bob:um.local"));
        // Delivers the picker's reply directly to the detail screen under the EXTRA_RESULT_LIST
        // key, as though one new contact had been chosen.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Collections.singletonList("@dave:um.local"))));
        // The invite is applied asynchronously, so the test waits for the member record before it
        // reads the membership.
        assertTrue(Host.waitFor(() -> server(TEAM).getMember("@dave:um.local") != null));
        assertEquals(RoomMember.MEMBERSHIP_INVITE, server(TEAM).getMember("@dave:um.local").membership);
        // The label goes from "3人" to "4人" while the new member is only invited, so the count
        // includes invited members.
        assertTrue(Host.waitFor(() -> text(detail, R.id.room_member_num).equals("4人")));
    }

    @Test
    public void renamingSetsTheRoomName() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        detail.findViewById(R.id.room_detail_name).performClick();
        RoomNameModifyActivity modify = open(RoomNameModifyActivity.class, started());
        ((TextView) modify.findViewById(R.id.room_name_input)).setText("新项目组");
        modify.findViewById(R.id.room_name_save).performClick();
        // The screen finishes once the save has gone through, so finishing marks the point where
        // the server name can be read.
        assertTrue(Host.waitFor(modify::isFinishing));
        assertEquals("新项目组", server(TEAM).name);
        // The detail page refreshes its title from the room state while it stays open; it is not
        // rebuilt.
        assertTrue(Host.waitFor(() -> text(detail, R.id.room_title).equals("新项目组")));
    }

    @Test
    public void banPostingRaisesTheLevelToPost() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        detail.findViewById(R.id.group_management).performClick();
        RoomManagementActivity management = open(RoomManagementActivity.class, started());
        ((TextSwitchView) management.findViewById(R.id.ban_to_post)).getSwitchButton().setChecked(true);
        // events_default 100 means that only members at level 100 may post.
        assertTrue(Host.waitFor(() -> server(TEAM).getPowerLevels().events_default == 100));
        ((TextSwitchView) management.findViewById(R.id.room_can_invite)).getSwitchButton().setChecked(true);
        assertTrue(Host.waitFor(() -> server(TEAM).getPowerLevels().invite == 100));
        // Turning on the invite restriction sends a second power-level change, and it must keep
        // the posting level set by the first.
        assertEquals(100, server(TEAM).getPowerLevels().events_default);
    }

    @Test
    public void nonAdminChangesAreRefusedAndReverted() throws Exception {
        Host.signIn("bob", "bob123");
        // Opens the management screen directly with EXTRA_ROOM_ID and skips the detail page.
        RoomManagementActivity group = open(RoomManagementActivity.class,
                new Intent(app, RoomManagementActivity.class).putExtra("EXTRA_ROOM_ID", TEAM));
        TextSwitchView history = group.findViewById(R.id.history_visible_to_the_new);
        // The switch starts from the room's shared history visibility, which is checked again
        // below to show that nothing changed.
        assertTrue(history.getSwitchButton().isChecked());
        history.getSwitchButton().setChecked(false);
        assertTrue(Host.waitFor(() -> "修改历史消息可见性失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the refused change the switch is set back to its earlier state, so the screen does
        // not show a setting the server rejected.
        assertTrue(history.getSwitchButton().isChecked());
        assertEquals(RoomState.HISTORY_VISIBILITY_SHARED, server(TEAM).getHistoryVisibility());
        // a group's watermark is an admin's to change
        assertFalse(((TextSwitchView) group.findViewById(R.id.mSwitchWatermark)).getSwitchButton().isEnabled());

        ChannelManagementActivity channel = open(ChannelManagementActivity.class,
                new Intent(app, ChannelManagementActivity.class).putExtra("EXTRA_ROOM_ID", "!notice:um.local"));
        TextSwitchView verify = channel.findViewById(R.id.join_group_verify);
        verify.getSwitchButton().setChecked(true);
        assertTrue(Host.waitFor(() -> "服务繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(verify.getSwitchButton().isChecked());
        assertFalse(server("!notice:um.local").getPowerLevels().join_group_verify);
        TextSwitchView share = channel.findViewById(R.id.share_to_wechat);
        // Both channel failures show the same toast text, so the latest toast is cleared;
        // otherwise the wait below would pass on the first message.
        ShadowToast.reset();
        share.getSwitchButton().setChecked(true);
        // Lets the confirmation dialog that the switch opens be shown before it is fetched.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "服务繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        // Even after a confirmed dialog, a refused change puts the switch back and leaves the
        // server flag false.
        assertFalse(share.getSwitchButton().isChecked());
        assertFalse(server("!notice:um.local").getPowerLevels().share_to_WX);
    }

    @Test
    public void publishingNoticeSetsTopicAndMentionsEveryone() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        RecyclerView menu = detail.findViewById(R.id.menuContainer);
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would return null.
        menu.measure(0, 0);
        menu.layout(0, 0, 720, 400);
        menu.getChildAt(0).performClick(); // 公告
        RoomNoticeActivity notice = open(RoomNoticeActivity.class, started());
        ((TextView) notice.findViewById(R.id.notice_text)).setText("周五开会");
        notice.findViewById(R.id.notice_publish).performClick();
        assertTrue(Host.waitFor(notice::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The notice is stored in the room topic, which also holds other fields, so only
        // containment is checked.
        assertTrue(server(TEAM).topic.contains("周五开会"));
        // The posted message is the notice header, the notice text and a mention line, joined by
        // newlines.
        assertTrue(Host.waitFor(() -> lastMessage().get("body").getAsString().equals("群公告\n周五开会\n@所有人")));
        // The first signal's value marks the mention as addressing everyone rather than one user.
        assertEquals("@all", lastMessage().getAsJsonArray("signals").get(0).getAsJsonObject().get("val").getAsString());
    }

    /**
     * Always reads the last event of the team room's timeline; an empty timeline would throw
     * IndexOutOfBoundsException.
     */
    private static com.google.gson.JsonObject lastMessage() {
        java.util.List<org.matrix.androidsdk.rest.model.Event> timeline = HomeServer.get().timeline(TEAM);
        return timeline.get(timeline.size() - 1).getContentAsJsonObject();
    }

    @Test
    public void clearingNoticeEmptiesIt() throws Exception {
        Host.signIn("alice", "alice123");
        Intent intent = new Intent(app, RoomNoticeActivity.class).putExtra("EXTRA_ROOM_ID", TEAM);
        // Opens the notice screen directly, without the detail page, to publish a notice that the
        // second instance will load.
        RoomNoticeActivity first = open(RoomNoticeActivity.class, intent);
        ((TextView) first.findViewById(R.id.notice_text)).setText("旧公告");
        first.findViewById(R.id.notice_publish).performClick();
        assertTrue(Host.waitFor(first::isFinishing));

        // The same intent builds a new instance, which must load the notice from the room rather
        // than from the first screen.
        RoomNoticeActivity again = open(RoomNoticeActivity.class, intent);
        assertEquals("旧公告", text(again, R.id.notice_text));
        assertFalse(again.findViewById(R.id.notice_text).isEnabled()); // shown read-only until 编辑
        again.findViewById(R.id.notice_clear).performClick();
        assertTrue(Host.waitFor(again::isFinishing));
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        // RoomTopic parses the topic, so the test checks the notice part alone; the rest of the
        // topic may keep its content.
        assertTrue(Host.waitFor(() -> new com.syvonix.finochat.repository.matrix.RoomTopic(server(TEAM).topic).getNotice().isEmpty()));
    }

    /**
     * Idles before the click so that the dialog is showing, and after it so that work posted by
     * the positive button runs; the latest dialog must be an androidx AlertDialog, or the cast
     * throws.
     */
    private static void confirmLatestDialog() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Assumes the screen's content root has a ListView as its first child; the members screens are
     * expected to be built that way.
     */
    private static android.widget.ListView list(Activity activity) {
        return (android.widget.ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void adminLeavesOnlyAfterHandingOverAndRemovesMembers() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        detail.findViewById(R.id.room_detail_member_remove).performClick();
        RoomMembersActivity remove = open(RoomMembersActivity.class, started());
        // The members screen reuses one activity for removal and hand-over; the title tells the
        // removal mode apart.
        assertEquals("删除成员", remove.getTitle().toString());
        // performItemClick takes a position and an id, and both are the row index here.
        list(remove).performItemClick(null, 1, 1); // carol
        // A removed member is left with membership "leave" rather than losing the member record.
        assertTrue(Host.waitFor(() -> RoomMember.MEMBERSHIP_LEAVE.equals(server(TEAM).getMember("@carol:um.local").membership)));
        // After the removal the label drops from "3人" to "2人".
        assertTrue(Host.waitFor(() -> text(detail, R.id.room_member_num).equals("2人")));

        detail.findViewById(R.id.delete_exit).performClick(); // others are still in: hand over first
        confirmLatestDialog();
        // Confirming the leave dialog opens the members screen again, this time to pick a new
        // administrator.
        RoomMembersActivity transfer = open(RoomMembersActivity.class, started());
        list(transfer).performItemClick(null, 0, 0); // bob
        confirmLatestDialog();
        assertTrue(Host.waitFor(transfer::isFinishing));
        // The hand-over gives the chosen member level 100 and drops the signed-in account to 0.
        assertEquals(100, server(TEAM).getPowerLevels().getUserPowerLevel("@bob:um.local"));
        assertEquals(0, server(TEAM).getPowerLevels().getUserPowerLevel("@alice:um.local"));
        // The management row hides once the signed-in account no longer administers the room,
        // without the page being reopened.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.group_management).getVisibility() == View.GONE));
    }

    @Test
    public void channelAdminArchivesAndMembersOnlyLeave() throws Exception {
        Host.signIn("carol", "carol123");
        RoomDetailActivity detail = detail("!notice:um.local");
        assertEquals("私密", text(detail, R.id.room_type));
        // For a channel administrator the leave button offers archiving instead of leaving.
        assertEquals("归档此频道", text(detail, R.id.delete_exit));
        detail.findViewById(R.id.delete_exit).performClick();
        confirmLatestDialog();
        assertTrue(Host.waitFor(() -> "归档成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server("!notice:um.local").archive);
        // After archiving, the same button turns into the unarchive action and the room type label
        // changes as well.
        assertTrue(Host.waitFor(() -> text(detail, R.id.delete_exit).equals("取消归档")));
        assertEquals("归档", text(detail, R.id.room_type));
        detail.findViewById(R.id.group_management).performClick();
        // For a channel the management row starts ChannelManagementActivity rather than
        // RoomManagementActivity.
        assertEquals(ChannelManagementActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void directRoomAndMissingRoom() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity direct = detail("!direct-ab:um.local");
        // A direct room gets its own toolbar title, and its member-removal and management rows are
        // hidden.
        assertEquals("聊天详情", direct.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, direct.findViewById(R.id.group_management).getVisibility());
        assertEquals(View.GONE, direct.findViewById(R.id.room_detail_member_remove).getVisibility());
        direct.findViewById(R.id.room_avatar).performClick(); // not an admin's room: the avatar is only previewed
        // peek leaves the intent in the queue so that started() can still read it; the launch is
        // asynchronous, so the test waits for it.
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("com.syvonix.finochat.modules.common.MediaViewerActivity", started().getComponent().getClassName());

        ((TextSwitchView) direct.findViewById(R.id.room_favourite_button)).getSwitchButton().setChecked(true);
        // The favourite tag is stored for the signed-in user, so it is looked up by both room and
        // user.
        assertTrue(Host.waitFor(() -> HomeServer.get().tags("!direct-ab:um.local", "@alice:um.local").contains("m.favourite")));
        ((TextSwitchView) direct.findViewById(R.id.room_disturbable)).getSwitchButton().setChecked(true);
        // The disturb switch is checked by whether the server now notifies this user about the
        // room only on mentions.
        assertTrue(Host.waitFor(() -> HomeServer.get().isMentionsOnly("@alice:um.local", "!direct-ab:um.local")));

        // An unknown room ID makes the screen finish during setup and show a toast, so it is built
        // without open().
        RoomDetailActivity missing = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("EXTRA_ROOM_ID", "!gone:um.local")).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("房间为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomAvatarListShowsRoomsAndReportsTaps() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        org.matrix.androidsdk.MXSession session = com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // The adapter is built on its own, outside the detail page, with the current session from
        // the service factory.
        com.syvonix.finochatmessage.roomavatar.RoomAvatarAdapter adapter = new com.syvonix.finochatmessage.roomavatar.RoomAvatarAdapter(detail, session);
        java.util.List<String> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);
        adapter.setRooms(java.util.Arrays.asList(TEAM, "!notice:um.local"), true);
        // Adding a room that is already listed adds no row, so the count stays at 2.
        adapter.addRoom(TEAM);
        assertEquals(2, adapter.getItemCount());
        RecyclerView list = new RecyclerView(detail);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(detail));
        list.setAdapter(adapter);
        // Exact measure specs let the layout manager lay out both rows, so getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        // Row 1 is the second room passed in, and its name comes from that room's state.
        assertEquals("公司公告", ((TextView) list.getChildAt(1).findViewById(R.id.room_avatar_name)).getText().toString());
        list.getChildAt(1).performClick();
        // Only the tapped row's room ID reaches the listener.
        assertEquals(Collections.singletonList("!notice:um.local"), tapped);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void adminChangesTheRoomAvatar() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        // For an administrator the avatar opens an options sheet; in the direct-room test it
        // starts a preview instead.
        detail.findViewById(R.id.room_avatar).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup rows = (android.view.ViewGroup) sheet.findViewById(android.R.id.content);
        // The sheet's content root wraps a container whose child 1 is the change-avatar row.
        rows = (android.view.ViewGroup) rows.getChildAt(0);
        assertEquals("修改群头像", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // The intent is kept so that the avatar screen's result can later be delivered to the
        // detail page with it.
        Intent change = started();
        RoomAvatarActivity avatar = open(RoomAvatarActivity.class, change);
        avatar.findViewById(R.id.room_avatar_pick).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File picture = java.io.File.createTempFile("avatar", ".png");
        // A single-colour 40x40 image gives the same centre pixel however the view scales it.
        android.graphics.Bitmap green = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF2E7D32);
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            green.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the content picker with the temp file's URI, as though the user had chosen that
        // image.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(Host.waitFor(avatar::isFinishing));
        String url = server(TEAM).avatar_url;
        assertTrue(url.startsWith("mxc://"));
        // The stored media has the file's length, so the whole PNG was uploaded unchanged.
        assertEquals(picture.length(), HomeServer.get().media(url).length);
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // Robolectric does not pass results between activities, so the avatar screen's OK result
        // is delivered to the detail page by hand.
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, null);
        android.widget.ImageView shown = detail.findViewById(R.id.room_avatar);
        assertTrue(Host.waitFor(() -> Host.centre(shown) == 0xFF2E7D32));

        com.alverio.um.modules.home.HomeActivity home = Robolectric.buildActivity(com.alverio.um.modules.home.HomeActivity.class).setup().visible().get();
        RecyclerView conversations = home.findViewById(R.id.conversation_list);
        // Rows bind asynchronously, so each poll measures and lays out the list again before it
        // looks for the room's row.
        assertTrue(Host.waitFor(() -> {
            conversations.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            conversations.layout(0, 0, 480, 4000);
            for (int i = 0; i < conversations.getChildCount(); i++) {
                View row = conversations.getChildAt(i);
                // Rows without a summary name view are skipped; if the room's row is not found
                // yet, the poll returns false and tries again.
                if (row.findViewById(R.id.summary_name) != null && text(row, R.id.summary_name).equals("项目组")) {
                    return Host.centre(row.findViewById(R.id.summary_avatar)) == 0xFF2E7D32;
                }
            }
            return false;
        }));
    }

    @Test
    public void searchAndReportRows() throws Exception {
        Host.signIn("alice", "alice123");
        RoomDetailActivity detail = detail(TEAM);
        detail.findViewById(R.id.searchContainer).performClick();
        com.syvonix.finochatmessage.search.view.SearchActivity search =
                open(com.syvonix.finochatmessage.search.view.SearchActivity.class, started());
        ((TextView) search.findViewById(R.id.room_search_input)).setText("开会");
        android.widget.ListView results = search.findViewById(R.id.room_search_results);
        assertEquals(1, results.getAdapter().getCount());
        // The adapter's items are message bodies, and only one body matches the query.
        assertEquals("明天上午十点开会", results.getAdapter().getItem(0));

        detail.findViewById(R.id.report).performClick();
        Intent report = started();
        assertEquals("com.syvonix.finochat.modules.common.WebViewActivity", report.getComponent().getClassName());
        // The report link names the signed-in user as reporter, leaves the reported user empty for
        // a room report, and puts the room ID in id.
        assertTrue(report.getStringExtra("url").contains("/complaint/report/h5/#/report?userId=@alice:um.local&reportedUserId=&id=" + TEAM));
    }
}
