/*
 * Robolectric tests drive the room screen's "+" function panel through real activities, against a
 * local host that is started and signed in before each test. They check which items the panel
 * shows for each room kind, app type and chat config, how the items are paged, and what each
 * item's tap starts or sends. The helpers open a RoomActivity for a room id, click the panel
 * toggle and find the ViewPager by a recursive search. Each page is then read by instantiating it
 * from the pager's adapter, so item names and taps run page after page. tearDown resets the call
 * singletons and the app type that the tests share.
 */
package com.syvonix.finochatmessage.roommenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.syvonix.finochat.repository.contacts.ContactManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.BaseMessageViewHolder;
import com.syvonix.finochatmessage.core.adapter.MessageAdapter;
import com.syvonix.finochatmessage.core.view.RoomActivity;
import com.syvonix.finovideochat.activity.SingleCallActivity;
import com.syvonix.finovideochat.widget.manager.CallFloatingManager;
import com.syvonix.finovideochat.widget.manager.CallsManager;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallsManagerListener;
import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The "+" panel of the room screen: its items by room kind and app, its pages, and a call from it. */
@RunWith(RobolectricTestRunner.class)
public class RoomFuncPanelTest {
    private static final String DIRECT = "!direct-ab:um.local";
    private static final String SHOWCASE = "!showcase:um.local";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The host must be running before sign-in, and sign-in must finish before contacts are
        // fetched. blockingSubscribe makes each test start with the contact fetch already
        // complete.
        Host.start();
        Host.signIn("alice", "alice123");
        ContactManager.fetchContact().blockingSubscribe();
        // Both permissions are granted up front, so the call and camera items never stop at a
        // runtime permission request under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Overlay drawing is allowed so that a call can raise the floating call window, which
        // tearDown destroys.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // CallsManager, CallFloatingManager and the options are process-wide singletons. Without
        // this reset, a call or app type left by one test would change the panel and the calls in
        // the next.
        CallsManager.INSTANCE.onHangUpSingleCall("test over");
        CallFloatingManager.INSTANCE.destroyFloatingWindow();
        ServiceFactory.getInstance().getOptions().setAppType(null);
        // Idling the main looper runs any posted hang-up or window work before the next test
        // starts.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the room's screen and taps "+"; returns the panel's pager. */
    private ViewPager panel(String roomId) {
        // setup().visible() takes the activity through create, start and resume and attaches its
        // window, so clicks and layout take effect.
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("roomId", roomId)).setup().visible().get();
        View panel = screen.findViewById(R.id.room_func_panel);
        // The panel is checked as hidden first, so the next assertion proves that the toggle is
        // what shows it.
        assertEquals(View.GONE, panel.getVisibility());
        screen.findViewById(R.id.room_func).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        return find((ViewGroup) panel, ViewPager.class);
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, descending into
     * nested groups. It returns null when no view matches.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) return find((ViewGroup) child, type);
        }
        return null;
    }

    /** A page of the panel's grid, as the pager shows it. */
    private ViewGroup page(ViewPager pager, int page) {
        // instantiateItem builds the page into a throwaway FrameLayout, so every page can be read,
        // not only the ones the pager has laid out. The cast assumes each page root is a
        // ViewGroup.
        return (ViewGroup) pager.getAdapter().instantiateItem(new FrameLayout(app), page);
    }

    /** The items' names, page after page. */
    private List<String> items(ViewPager pager) {
        List<String> names = new ArrayList<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            ViewGroup grid = page(pager, page);
            // Every grid child is assumed to be a TextView; any other view would throw
            // ClassCastException here.
            for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first item whose text equals the name, searching the pages in order. If no page
     * has the item, it fails with an AssertionError.
     */
    private void tap(ViewPager pager, String name) {
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            ViewGroup grid = page(pager, page);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((TextView) grid.getChildAt(i)).getText().toString().equals(name)) {
                    grid.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void aDirectRoomsPanelPagesItsItemsAndItsCallItemRingsTheFriend() throws Exception {
        // A second session, signed in as another user against the loopback server, stands for the
        // friend who should receive the ring.
        MXSession bob = ServiceFactory.getInstance().getSessionManager().createSession(config("@bob:um.local"));
        AtomicReference<IMXCall> ringing = new AtomicReference<>();
        bob.getDataHandler().getCallsManager().addListener(new IMXCallsManagerListener() {
            // Only incoming calls are kept; the listener records the call so the test can poll for
            // it.
            @Override public void onIncomingCall(IMXCall call) { ringing.set(call); }
            @Override public void onOutgoingCall(IMXCall call) {}
            @Override public void onCallHangUp(IMXCall call) {}
        });

        ViewPager pager = panel(DIRECT);
        // a page of items, the dots under it; to-do, task and file are off in the app's config
        assertEquals(Arrays.asList("相册", "拍照", "共享网盘", "名片", "语音通话", "视频通话"), items(pager));
        assertEquals(1, pager.getAdapter().getCount());
        // The indicator sits beside the pager in its parent and is present even though there is
        // only one page.
        assertNotNull(find((ViewGroup) pager.getParent(), CirclePageIndicator.class));

        tap(pager, "语音通话");
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleCallActivity.class.getName(), opened.getComponent().getClassName());
        // The intent alone places no call. Building the call activity runs its setup, and that is
        // what makes the other session ring.
        Robolectric.buildActivity(SingleCallActivity.class, opened).setup();
        assertTrue(Host.waitFor(() -> ringing.get() != null));
        assertEquals(DIRECT, ringing.get().getRoom().getRoomId());
        // The item tapped was the voice call, so the ringing call must be for the direct room and
        // not video.
        assertFalse(ringing.get().isVideo());
    }

    private static HomeServerConnectionConfig config(String userId) {
        // Only the home server URI and the user id are set. The other constructor arguments are
        // null or false, which is enough for a session that only listens for calls.
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse("http://127.0.0.1"), null, null, null, false);
        Credentials credentials = new Credentials();
        credentials.userId = userId;
        config.setCredentials(credentials);
        return config;
    }

    @Test
    public void itemsFollowTheAppTheRoomKindAndTheConfig() throws Exception {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        Room team = session.getDataHandler().getRoom("!team:um.local");
        // a staff app in a dispatched service room: the service's items first, then the virtual phone
        ServiceFactory.getInstance().getOptions().setAppType("staff");
        // The topic carries JSON that marks the room as a dispatched customer-service room with an
        // order id.
        team.updateTopic("{\"custService\":{\"type\":\"dispatch\",\"orderId\":\"o-1\"}}", null);
        // The test waits for the topic to land locally before opening the panel, so the panel is
        // built from it.
        assertTrue(Host.waitFor(() -> team.getTopic() != null));
        // Only the first eight items are compared, so later items may vary. The call throws if the
        // panel has fewer than eight.
        assertEquals(Arrays.asList("邀请评价", "转单", "产品推荐", "快捷回复", "邀请开户", "虚拟电话", "相册", "拍照"), items(panel("!team:um.local")).subList(0, 8));

        // a retail app in a room the smart bot serves: leave a message; group calls only with conferences
        ServiceFactory.getInstance().getOptions().setAppType("retail");
        team.updateTopic("{\"swanBotType\":\"smart\"}", null);
        // The old topic is already non-null, so the wait checks for the new value instead.
        assertTrue(Host.waitFor(() -> team.getTopic().contains("smart")));
        ServiceFactory.getInstance().getOptions().getAppConfig().getChat().setVideoConference(false);
        // With conferences off, no call items appear in this group room.
        assertEquals(Arrays.asList("相册", "拍照", "留言", "共享网盘", "名片"), items(panel("!team:um.local")));
        // in a direct room, calls come with video chat
        assertTrue(items(panel(DIRECT)).contains("视频通话"));
        ServiceFactory.getInstance().getOptions().getAppConfig().getChat().setVideoChat(false);
        // Each panel call opens a new screen, so the flag change is picked up by a fresh build of
        // the items.
        assertFalse(items(panel(DIRECT)).contains("视频通话"));
    }

    @Test
    public void aDirectRoomWithSomeoneNotAFriendOnlyTellsSo() throws Exception {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        AtomicReference<String> created = new AtomicReference<>();
        com.google.gson.JsonObject options = new com.google.gson.JsonObject();
        // The room is created as direct with a single invite to a user who is not among the
        // fetched contacts.
        options.addProperty("is_direct", true);
        com.google.gson.JsonArray invite = new com.google.gson.JsonArray();
        invite.add("@gina:um.local");
        options.add("invite", invite);
        session.createRoom(null, options, new org.matrix.androidsdk.rest.callback.SimpleApiCallback<String>() {
            @Override public void onSuccess(String roomId) { created.set(roomId); }
        });
        // createRoom answers through its callback, so the test polls until the room id arrives.
        assertTrue(Host.waitFor(() -> created.get() != null));
        ViewPager pager = panel(created.get());
        tap(pager, "语音通话");
        assertEquals("你们还不是好友，不能使用此功能", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, which shows that the toast
        // replaced the call.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPanelMadeAfterAnotherIsFilledByItsOwnRebuild() throws Exception {
        Room room = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(DIRECT);
        List<kotlin.jvm.functions.Function0<kotlin.Unit>> invalidators = new ArrayList<>();
        // The same invalidator list is passed to both builds, so each build can register its own
        // rebuild hook.
        ViewGroup first = (ViewGroup) RoomFuncPanel.createView(app, room, invalidators, type -> kotlin.Unit.INSTANCE);
        Object firstItems = find(first, ViewPager.class).getAdapter();
        ViewGroup second = (ViewGroup) RoomFuncPanel.createView(app, room, invalidators, type -> kotlin.Unit.INSTANCE);
        // One invalidator per build: two panels give two hooks.
        assertEquals(2, invalidators.size());
        assertNotNull(find(second, ViewPager.class).getAdapter());
        // The first panel keeps the same adapter object after the second build, so building the
        // second one did not refill or replace the first.
        assertSame(firstItems, find(first, ViewPager.class).getAdapter());
    }

    /** Opens the room's screen, taps "+" and the item; returns the screen. */
    private RoomActivity tapItem(String roomId, String item) {
        // This does the same as panel(), but without the visibility checks.
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("roomId", roomId)).setup().visible().get();
        screen.findViewById(R.id.room_func).performClick();
        tap(find((ViewGroup) screen.findViewById(R.id.room_func_panel), ViewPager.class), item);
        return screen;
    }

    /** Waits for a message of msgtype to be the room's last on the chat server; returns its content. */
    private static com.google.gson.JsonObject lastSent(String roomId, String msgtype) throws InterruptedException {
        java.util.function.Supplier<com.google.gson.JsonObject> last = () -> {
            // The content is read from the home server's stored timeline, not from the client, so
            // it shows what was actually sent.
            List<org.matrix.androidsdk.rest.model.Event> timeline = org.matrix.androidsdk.homeserver.HomeServer.get().timeline(roomId);
            // This throws on an empty timeline. Polling only ends once the last event has the
            // msgtype.
            return timeline.get(timeline.size() - 1).getContentAsJsonObject();
        };
        // waitFor retries until an event of this msgtype is the last one, so any upload and send
        // delay is tolerated.
        assertTrue(Host.waitFor(() -> last.get().has("msgtype") && msgtype.equals(last.get().get("msgtype").getAsString())));
        return last.get();
    }

    @Test
    public void theAlbumItemSendsThePickedPictureAsAnImage() throws Exception {
        RoomActivity screen = tapItem(DIRECT, "相册");
        // The pick is started from the screen, so receiveResult can deliver the result back to it.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File picture = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        com.google.gson.JsonObject image = lastSent(DIRECT, "m.image");
        // The stored media has the temp file's four bytes, so the picked file was uploaded
        // unchanged.
        assertEquals(4, org.matrix.androidsdk.homeserver.HomeServer.get().media(image.get("url").getAsString()).length);
    }

    @Test
    public void theSharedDiskItemOpensTheSharedDiskWithThisRoom() throws Exception {
        tapItem(SHOWCASE, "共享网盘");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.finochat.netdisk.SharedDiskActivity.class.getName(), opened.getComponent().getClassName());
        // The shared disk is opened for this room, passed as the roomId extra.
        assertEquals(SHOWCASE, opened.getStringExtra("roomId"));
    }

    @Test
    public void theCameraItemSendsThePictureTakenAsAnImage() throws Exception {
        RoomActivity screen = tapItem(SHOWCASE, "拍照");
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // The photo is returned as the data extra of the capture result, the way a camera returns
        // a thumbnail.
        shadowOf(screen).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        com.google.gson.JsonObject image = lastSent(SHOWCASE, "m.image");
        // Only a non-empty upload is checked, since the encoded size of the bitmap is not fixed.
        assertTrue(org.matrix.androidsdk.homeserver.HomeServer.get().media(image.get("url").getAsString()).length > 0);
    }

    @Test
    public void theCardItemSendsThePickedContactsCard() throws Exception {
        RoomActivity screen = tapItem(SHOWCASE, "名片");
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.syvonix.finochat.finocontacts.contact.impl.ContactsPickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Arrays.asList("@carol:um.local"))));
        com.google.gson.JsonObject info = lastSent(SHOWCASE, "m.businesscard").getAsJsonObject("info");
        assertEquals("@carol:um.local", info.get("user_id").getAsString());
        // The card carries the picked id and the display name the app resolves for it.
        assertEquals("张芳", info.get("user_name").getAsString());
        RecyclerView list = screen.findViewById(R.id.room_messages);
        MessageAdapter rows = (MessageAdapter) list.getAdapter();
        // This waits until the sent card has reached the adapter's local rows as their last row.
        assertTrue(Host.waitFor(() -> rows.getRows().get(rows.getItemCount() - 1).getEvent().getContentAsJsonObject().has("info")));
        // A holder is created and bound by hand for the last row, so its body text can be read
        // without scrolling.
        BaseMessageViewHolder cell = rows.createViewHolder(list, rows.getItemViewType(rows.getItemCount() - 1));
        rows.bindViewHolder(cell, rows.getItemCount() - 1);
        assertEquals("[名片]", ((TextView) cell.itemView.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void theOpenPanelLeavesTheLastMessagesInViewAboveIt() throws Exception {
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("roomId", SHOWCASE)).setup().visible().get();
        screen.findViewById(R.id.room_func).performClick();
        RecyclerView list = screen.findViewById(R.id.room_messages);
        // This waits until the list is laid out and its last visible child is the adapter's last
        // position, meaning the newest message is still in view with the panel open.
        assertTrue(Host.waitFor(() -> list.getHeight() > 0 && list.getChildCount() > 0
                && list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) == list.getAdapter().getItemCount() - 1));
        // 220 is in dp, multiplied by the display density to compare with the pixel height.
        assertTrue(screen.findViewById(R.id.room_func_panel).getHeight() >= screen.getResources().getDisplayMetrics().density * 220);
    }
}
