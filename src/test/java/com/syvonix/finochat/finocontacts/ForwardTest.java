/*
 * Tests the forward picker reached through the router's forward service. setUp asks ARouter for
 * IForwardManager, forwards a text from a briefly built home screen, and builds ForwardActivity
 * from the intent that call started. It then waits for the picker to fill with rows. Tests tap
 * rooms or go through the contacts picker, chat selector or multi-select screens, hand results
 * back by hand, confirm a dialog, and check HomeServer timelines, toasts and the rows read with
 * ContactsTabTest.rows.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardMultipleActivity;
import com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelectorActivity;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochatmessage.roomavatar.holder.RoomViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The forward picker, reached through the router's forward service. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    private ForwardActivity forward;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        // Any activity does; the home is closed again so its contacts page hears nothing later.
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ARouter.getInstance().navigation(IForwardManager.class).sendForward(home.get(), new ForwardText("会议纪要见附件"));
        home.pause().stop().destroy();
        // sendForward starts the picker through the application, so its intent is taken from the
        // application's started activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        forward = Robolectric.buildActivity(ForwardActivity.class, opened).setup().visible().get();
        list = forward.findViewById(R.id.roomList);
        // More than 7 items means the seven fixed rows plus at least one recent room have loaded.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() > 7));
    }

    @Test
    public void tappingARoomForwardsTheMessageIntoItsTimeline() throws Exception {
        List<String> rows = ContactsTabTest.rows(list);
        // The seven fixed rows: new chat, a blank spacer, the pick entries, send outside, and the
        // recent-chats header.
        assertEquals(Arrays.asList("创建新聊天", "", "选择联系人", "选择群聊", "标签分组", "发送到外部", "最近聊天"), rows.subList(0, 7));
        // Recent rooms follow the header; a room's tag, when present, is joined after its name.
        assertEquals(Arrays.asList("消息样例", "公司公告|私密频道", "李明", "项目组"), rows.subList(7, 11));

        // Child 10 is the team room, the last of the recent rooms listed above.
        list.getChildAt(10).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(forward::isFinishing));
        // A completed forward finishes the picker with RESULT_OK, after the message lands in the
        // room's timeline as the signed-in user.
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
        List<Event> timeline = HomeServer.get().timeline("!team:um.local");
        Event last = timeline.get(timeline.size() - 1);
        assertEquals("@alice:um.local", last.sender);
        assertEquals("会议纪要见附件", last.getContentAsJsonObject().get("body").getAsString());
    }

    @Test
    public void contactsPickedInThePickerGetTheMessageInTheirDirectRooms() throws Exception {
        ContactsTabTest.rows(list);
        list.getChildAt(2).performClick();
        // The contacts picker is started for a result; its intent is kept to build the picker and
        // to match the result handed back below.
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(ContactsPickerActivity.class.getName(), pick.getComponent().getClassName());
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, pick).setup().visible().get();
        RecyclerView contacts = picker.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> contacts.getAdapter().getItemCount() > 5));
        List<String> rows = ContactsTabTest.rows(contacts);
        contacts.getChildAt(rows.indexOf("L|李明")).performClick();
        contacts.getChildAt(rows.indexOf("Z|张芳")).performClick();
        // The picker's menu item with id 1 ends the picking and sets its result intent.
        shadowOf(picker).clickMenuItem(1);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is delivered to the forward screen here.
        shadowOf(forward).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(forward::isFinishing));

        // Each picked contact receives the message in the direct room shared with the signed-in
        // user.
        for (String direct : Arrays.asList("!direct-ab:um.local", "!direct-ac:um.local")) {
            List<Event> timeline = HomeServer.get().timeline(direct);
            assertEquals("会议纪要见附件", timeline.get(timeline.size() - 1).getContentAsJsonObject().get("body").getAsString());
        }
    }

    @Test
    public void roomsOnlyInvitedToAreLeftOutAndARefusedSendIsReported() throws Exception {
        HomeServer server = HomeServer.get();
        // A room the signed-in user is only invited to, not joined.
        server.createRoom(server.userId("bob"), "邀请中", false, Arrays.asList(server.userId("alice")), null);
        ARouter.getInstance().navigation(IForwardManager.class).sendForward(forward, new ForwardText("会议纪要见附件"));
        ForwardActivity again = Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        RecyclerView rooms = again.findViewById(R.id.roomList);
        assertTrue(Host.waitFor(() -> rooms.getAdapter().getItemCount() > 7));
        List<String> rows = ContactsTabTest.rows(rooms);
        // Invited-only rooms are left out of the targets.
        assertTrue(rows.stream().noneMatch(row -> row.startsWith("邀请中")));

        // Carol lets only admins post in her channel while the picker is open.
        JsonObject levels = new Gson().toJsonTree(server.state("!notice:um.local").getPowerLevels()).getAsJsonObject();
        // Raising events_default to 50 means members below that power level can no longer post
        // ordinary messages; it is sent as a state event with an empty state key.
        levels.addProperty("events_default", 50);
        server.send("!notice:um.local", server.userId("carol"), "m.room.power_levels", "", levels);
        rooms.getChildAt(rows.indexOf("公司公告|私密频道")).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A send the server refuses is reported with a toast, and the picker stays open.
        assertTrue(Host.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void groupsPickedInTheChatSelectorShowInItsStripAndGetTheMessage() throws Exception {
        ContactsTabTest.rows(list);
        list.getChildAt(3).performClick();
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        ChatSelectorActivity selector = Robolectric.buildActivity(ChatSelectorActivity.class, pick).setup().visible().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView strip = (RecyclerView) content.getChildAt(0);
        RecyclerView chats = (RecyclerView) content.getChildAt(1);
        List<String> rows = ContactsTabTest.rows(chats);
        // Group rows read name, member count and, when present, the room's tag.
        assertEquals(Arrays.asList("消息样例|2人", "公司公告|3人|私密频道", "项目组|3人"), rows);
        // Every row shows a checkbox for ticking.
        assertEquals(View.VISIBLE, chats.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        chats.getChildAt(rows.indexOf("消息样例|2人")).performClick();
        chats.getChildAt(rows.indexOf("项目组|3人")).performClick();
        // Each ticked group adds an entry to the strip; tapping the first strip entry removes it
        // and unticks its row.
        assertEquals(2, strip.getAdapter().getItemCount());
        ContactsTabTest.rows(strip);
        strip.getChildAt(0).performClick();
        assertEquals(1, strip.getAdapter().getItemCount());
        // Lays the list out again so the child views reflect the untick.
        ContactsTabTest.rows(chats);
        assertFalse(((CheckBox) chats.getChildAt(rows.indexOf("消息样例|2人")).findViewById(R.id.checkbox)).isChecked());

        // DONE returns the ticked groups as the selector's result.
        shadowOf(selector).clickMenuItem(ChatSelectorActivity.DONE);
        shadowOf(forward).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(forward::isFinishing));
        List<Event> team = HomeServer.get().timeline("!team:um.local");
        assertEquals("会议纪要见附件", team.get(team.size() - 1).getContentAsJsonObject().get("body").getAsString());
        // The unticked room must not receive the message.
        assertTrue(HomeServer.get().timeline("!showcase:um.local").stream().noneMatch(e -> e.getContentAsJsonObject().has("body")
                && "会议纪要见附件".equals(e.getContentAsJsonObject().get("body").getAsString())));
    }

    @Test
    public void aChatRowReportsTickingAndAsksBeforeUnticking() throws Exception {
        ContactsTabTest.rows(list);
        list.getChildAt(3).performClick();
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        ChatSelectorActivity selector = Robolectric.buildActivity(ChatSelectorActivity.class, pick).setup().visible().get();
        RecyclerView chats = (RecyclerView) ((ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ContactsTabTest.rows(chats);
        RoomViewHolder row = (RoomViewHolder) chats.getChildViewHolder(chats.getChildAt(0));
        List<String> calls = new ArrayList<>();
        // The callback records calls; canDeselectRoom returns false, which refuses the untick.
        row.setCallback(new RoomViewHolder.RoomSelectionListener() {
            @Override public boolean canDeselectRoom(String roomId) { calls.add("untick " + roomId); return false; }
            @Override public void onRoomSelected(String roomId) { calls.add("tick " + roomId); }
            @Override public void onRoomClick(String roomId) { calls.add("open " + roomId); }
        });
        row.itemView.performClick();
        row.itemView.performClick(); // refused
        // The first click ticks and reports onRoomSelected; the second asks canDeselectRoom and,
        // refused, leaves the box checked, and a plain click is never reported.
        assertEquals(Arrays.asList("tick !showcase:um.local", "untick !showcase:um.local"), calls);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void multiSelectMarksOnlyPeopleOfOtherServersExternal() throws Exception {
        // The complete menu item opens the multi-select screen for a result.
        shadowOf(forward).clickMenuItem(R.id.complete);
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        ForwardMultipleActivity multiple = Robolectric.buildActivity(ForwardMultipleActivity.class, pick).setup().visible().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) multiple.findViewById(android.R.id.content)).getChildAt(0);
        List<String> rows = ContactsTabTest.rows((RecyclerView) content.getChildAt(1));
        // Of all the rows, only the user whose id names another server is tagged external.
        assertEquals(Arrays.asList("@zoe:partner.example|2人|外部"),
                rows.stream().filter(row -> row.contains("外部")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void onlyMessagesOtherAppsCanTakeOfferSendingOutside() throws Exception {
        // A business-card message rather than plain text.
        String card = "{\"msgtype\":\"m.businesscard\",\"body\":\"[名片]\"}";
        ARouter.getInstance().navigation(IForwardManager.class).sendForward(forward, new ForwardContent(card, ""));
        ForwardActivity cardForward = Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = cardForward.findViewById(R.id.roomList);
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() > 6));
        // For this message the send-outside row is absent, so six fixed rows come before the
        // recent rooms instead of seven.
        assertEquals(Arrays.asList("创建新聊天", "", "选择联系人", "选择群聊", "标签分组", "最近聊天"), ContactsTabTest.rows(rows).subList(0, 6));
    }
}
