/*
 * Exercises RoomActivity on the showcase room of the local homeserver, which setUp opens for
 * alice; that room holds one message of each kind. The helpers lay the message list out at a fixed
 * large size so its rows are bound, find view holders by type and order, read texts and spans, and
 * take started intents from the Robolectric application shadow. Some tests put their own rows into
 * MessageAdapter's row list to control timestamps, sending states and content. Others post events
 * through HomeServer and read its timeline back. The forwarding tests follow the started intent
 * into ForwardActivity and confirm there.
 */
package com.syvonix.finochatmessage.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivity;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.BaseMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageTextViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.InvestmentCollectionViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.ListMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.LocationViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.MediaMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.RedPacketMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.SignalClickSpan;
import com.syvonix.finochatmessage.chat.adapter.holders.SwanLocalViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.TransferMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.UrlClickSpan;
import com.syvonix.finochatmessage.chat.adapter.holders.UrlPreviewViewHolder;
import com.syvonix.finochatmessage.core.adapter.MessageAdapter;
import com.syvonix.finochatmessage.roommenu.RepositoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/** The room screen over the chat stand-in's showcase room, which holds one message of each kind. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    /**
     * Tests both open this room and read its timeline on the server.
     */
    private static final String SHOWCASE = "!showcase:um.local";
    private final Application app = RuntimeEnvironment.getApplication();
    private RoomActivity room;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        // ARouter keeps the application it was first set up with (once per JVM) to start screens
        // without a context; on a device that is the one application, here each test has its own.
        Field routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        // The field is static, so it is set with a null target, and each test points it at its own
        // application.
        routerContext.setAccessible(true);
        routerContext.set(null, app);
        // Every test starts with this room open, so room and list are set before it runs.
        open(new Intent(app, RoomActivity.class).putExtra("roomId", SHOWCASE));
    }

    private void open(Intent intent) {
        // setup runs the activity through create, start and resume, and visible attaches its
        // window so views can be clicked and measured.
        room = Robolectric.buildActivity(RoomActivity.class, intent).setup().visible().get();
        // Each open replaces room and list, so helpers called afterwards look at the newest
        // screen.
        list = room.findViewById(R.id.room_messages);
    }

    private static void layOut(RecyclerView list) {
        // Running the main looper first lets posted adapter updates land before the layout pass.
        ShadowLooper.idleMainLooper();
        // An exact 720 by 20000 pixel size is tall enough for all showcase rows to get child
        // views; rows below a shorter height would not be bound, and holder would not find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

    private List<BaseMessageViewHolder> holders() {
        layOut(list);
        List<BaseMessageViewHolder> holders = new ArrayList<>();
        // Only attached children are returned, in on-screen order, which is why the tests below
        // read rows.get(0) as the oldest and the last index as the newest.
        for (int i = 0; i < list.getChildCount(); i++) {
            holders.add((BaseMessageViewHolder) list.getChildViewHolder(list.getChildAt(i)));
        }
        return holders;
    }

    private <T> T holder(Class<T> type, int nth) {
        for (BaseMessageViewHolder holder : holders()) {
            // nth is compared before it is decremented, so it counts matches down; for nth 1 the
            // first match sees 1 and goes on, and the second sees 0 and is returned.
            if (type.isInstance(holder) && nth-- == 0) return type.cast(holder);
        }
        // Reached when fewer than nth + 1 holders of that type are laid out.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(BaseMessageViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static <T> T span(TextView view, Class<T> type) {
        // Returns the first span of the type over the whole text, or null when there is none; a
        // text that is not Spanned fails the cast.
        T[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), type);
        return spans.length > 0 ? spans[0] : null;
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive starts, and null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everyKindShowsInItsCell() throws Exception {
        TextView link = holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.body);
        assertEquals("方案见 https://example.org/plan", link.getText().toString());
        // A URL inside the body is detected and turned into a UrlClickSpan carrying exactly that
        // URL.
        assertEquals("https://example.org/plan", span(link, UrlClickSpan.class).getURL());
        assertNotNull(span(holder(TextMessageViewHolder.class, 1).itemView.findViewById(R.id.body), SignalClickSpan.class));
        assertEquals("重点 已更新", text(holder(TextMessageViewHolder.class, 2), R.id.body));
        TextView dollar = holder(TextMessageViewHolder.class, 3).itemView.findViewById(R.id.body);
        assertEquals("今日涨幅3.2%", dollar.getText().toString());
        Spanned coloured = (Spanned) dollar.getText();
        ForegroundColorSpan red = span(dollar, ForegroundColorSpan.class);
        // The coloured span covers positions 4 to 8: the four characters of the number with its
        // percent sign, after the four leading characters.
        assertEquals(4, coloured.getSpanStart(red));
        assertEquals(8, coloured.getSpanEnd(red));

        AudioMessageViewHolder audio = holder(AudioMessageViewHolder.class, 0);
        // The duration label is a leading space, the seconds and a double quote.
        assertEquals(" 5\"", text(audio, R.id.tv_duration));
        // The badge shows because this audio has not been played yet; the playback test below
        // clears it.
        assertEquals(View.VISIBLE, audio.itemView.findViewById(R.id.red_badge).getVisibility());
        MediaMessageViewHolder image = holder(MediaMessageViewHolder.class, 0);
        ViewGroup.LayoutParams size = image.itemView.findViewById(R.id.msg_image).getLayoutParams();
        assertEquals(140, size.width); // 400x300 fits 140 dp wide, keeping its ratio
        // 140 × 300 / 400 = 105.
        assertEquals(105, size.height);
        // A still image has no duration label, unlike the video checked below.
        assertEquals(View.GONE, image.itemView.findViewById(R.id.durationText).getVisibility());
        // the pictures show: the image, the video's thumbnail, the image-text's and the map
        assertTrue(Host.waitFor(() -> Stream.of(holder(MediaMessageViewHolder.class, 0).itemView.findViewById(R.id.msg_image),
                holder(MediaMessageViewHolder.class, 1).itemView.findViewById(R.id.msg_image), holder(ImageTextViewHolder.class, 0).itemView.findViewById(R.id.image),
                holder(LocationViewHolder.class, 0).itemView.findViewById(R.id.map)).allMatch(view -> ((ImageView) view).getDrawable() != null)));
        assertEquals("1:05", text(holder(MediaMessageViewHolder.class, 1), R.id.durationText));
        assertEquals("季度报告", text(holder(ImageTextViewHolder.class, 0), R.id.title));
        UrlPreviewViewHolder url = holder(UrlPreviewViewHolder.class, 0);
        assertEquals("新闻标题|新闻摘要|example.org", text(url, R.id.tv_title) + "|" + text(url, R.id.tv_description) + "|" + text(url, R.id.tv_source));
        assertEquals("国贸大厦", text(holder(LocationViewHolder.class, 0), R.id.name));
        assertEquals("恭喜发财，大吉大利", text(holder(RedPacketMessageViewHolder.class, 0), R.id.tvDescription));
        TransferMessageViewHolder transfer = holder(TransferMessageViewHolder.class, 0);
        assertEquals("100.00元|转账给您", text(transfer, R.id.tvAmount) + "|" + text(transfer, R.id.tvDescription));
        TextView income = holder(InvestmentCollectionViewHolder.class, 0).itemView.findViewById(R.id.totalIncomeNumber);
        assertEquals("-3.2", income.getText().toString());
        // The text colour is compared as a full ARGB value, with the alpha byte included.
        assertEquals(0xFF07AA31, income.getCurrentTextColor());
        RecyclerView groups = holder(ListMessageViewHolder.class, 0).itemView.findViewById(R.id.rvList);
        assertEquals(3, groups.getAdapter().getItemCount()); // header, one content group, footer
        assertEquals("以下为新消息", text(holder(SwanLocalViewHolder.class, 0), R.id.msg_swan_local));

        // The first row has a date header; the next, one second later, has none. The licence stand-in
        // refuses read status, so no receipt shows under the last row.
        List<BaseMessageViewHolder> rows = holders();
        assertEquals(View.VISIBLE, rows.get(0).itemView.findViewById(R.id.msg_header_date).getVisibility());
        assertEquals(View.GONE, rows.get(1).itemView.findViewById(R.id.msg_header_date).getVisibility());
        assertEquals(View.GONE, rows.get(rows.size() - 1).itemView.findViewById(R.id.read_receipt).getVisibility());
    }

    @Test
    public void tapsOpenLinksRoomsAndPages() throws Exception {
        TextView link = holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.body);
        // Calling onClick on the span directly does what a tap on the link would do.
        span(link, UrlClickSpan.class).onClick(link);
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/plan", page.getStringExtra("url"));

        TextView signal = holder(TextMessageViewHolder.class, 1).itemView.findViewById(R.id.body);
        // A signal naming a room alice belongs to opens that room's screen.
        span(signal, SignalClickSpan.class).onClick(signal);
        Intent team = started();
        assertEquals(RoomActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("!team:um.local", team.getStringExtra("roomId"));

        // A room alice is not in opens its introduction instead.
        HomeServer server = HomeServer.get();
        // carol creates the room and alice is not invited, so alice is not a member of it.
        String other = server.createRoom(server.userId("carol"), "内部频道", false, Collections.emptyList(), null);
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", "#内部频道");
        JsonObject value = new JsonObject();
        value.addProperty("roomId", other);
        value.addProperty("inviter", server.userId("bob"));
        // The signal covers characters 0 to 5 of the body, a hash sign and four characters, and
        // its val names the room and the inviter.
        JsonObject signalJson = new JsonObject();
        signalJson.addProperty("type", "#");
        signalJson.add("val", value);
        signalJson.addProperty("start", 0);
        signalJson.addProperty("end", 5);
        JsonArray signals = new JsonArray();
        signals.add(signalJson);
        content.add("signals", signals);
        // bob posts the message into the showcase room, so it becomes the last row after layout.
        server.send(SHOWCASE, server.userId("bob"), Event.EVENT_TYPE_MESSAGE, null, content);
        List<BaseMessageViewHolder> rows = holders();
        TextView foreign = rows.get(rows.size() - 1).itemView.findViewById(R.id.body);
        span(foreign, SignalClickSpan.class).onClick(foreign);
        // The introduction screen is started only after the main looper runs.
        ShadowLooper.idleMainLooper();
        Intent introduction = started();
        assertEquals(ChannelIntroductionActivity.class.getName(), introduction.getComponent().getClassName());
        assertEquals(other, introduction.getStringExtra("roomId"));
        // The inviter from the signal's val is passed on as inviteUserId.
        assertEquals("@bob:um.local", introduction.getStringExtra("inviteUserId"));

        holder(UrlPreviewViewHolder.class, 0).itemView.findViewById(R.id.msg_body).performClick();
        assertEquals("https://example.org/news", started().getStringExtra("url"));

        RecyclerView groups = holder(ListMessageViewHolder.class, 0).itemView.findViewById(R.id.rvList);
        // Child 2 is the footer, the last of the header, group and footer items; its click opens
        // the list's URL.
        groups.getChildAt(2).performClick();
        assertEquals("https://example.org/list", started().getStringExtra("url"));

        holder(MediaMessageViewHolder.class, 0).itemView.findViewById(R.id.msg_body).performClick();
        Intent viewer = started();
        // The viewer is given the image's mxc URL inside MediaViewerData.
        assertEquals("mxc://um.local/photo1", ((MediaViewerData) viewer.getSerializableExtra("data")).getUrl());
        MediaViewerActivity shown = Robolectric.buildActivity(MediaViewerActivity.class, viewer).setup().get();
        // The viewer's picture is the first child of its content view, and its drawable arrives
        // asynchronously.
        ImageView picture = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.waitFor(() -> picture.getDrawable() != null));

        // The avatar of the first text row, which bob sent, opens his profile.
        holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.avatar).performClick();
        Intent profile = started();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("@bob:um.local", profile.getStringExtra("userId"));
    }

    /** Long-presses the view and taps item in the message's menu; returns the menu's items. */
    private List<String> menu(View view, String item) {
        view.performLongClick();
        ShadowLooper.idleMainLooper();
        // The menu's content root has one child holding a TextView per item, in menu order.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sheet.getChildCount(); i++) items.add(((TextView) sheet.getChildAt(i)).getText().toString());
        // The item must be among the listed ones; otherwise indexOf gives -1, getChildAt returns
        // null and the click throws.
        sheet.getChildAt(items.indexOf(item)).performClick();
        return items;
    }

    /** In the forward picker the room screen opened, picks the team room and confirms; returns that room's bodies. */
    private List<String> forwardToTeam() throws Exception {
        // The intent taken here is the one the room started for forwarding, so the call must come
        // right after choosing forward.
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started()).setup().visible().get();
        RecyclerView rooms = forward.findViewById(com.syvonix.finochat.finocontacts.R.id.roomList);
        assertTrue(Host.waitFor(() -> rooms.getAdapter().getItemCount() > 9)); // the function rows, then the rooms
        // The picker's list gets the same fixed layout, so every room row has a view to click.
        layOut(rooms);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView name = rooms.getChildAt(i).findViewById(com.syvonix.finochat.finocontacts.R.id.contacts_name);
            // Clicks every row whose name matches the team room's name; rows without a name view
            // are skipped.
            if (name != null && "项目组".contentEquals(name.getText())) rooms.getChildAt(i).performClick();
        }
        // Running the looper shows the confirmation dialog, whose positive button sends the
        // forward.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(forward::isFinishing));
        List<String> bodies = new ArrayList<>();
        // Bodies are read from the server's timeline in order, so the last entries are the
        // forwarded ones.
        for (Event event : HomeServer.get().timeline("!team:um.local")) {
            if (Event.EVENT_TYPE_MESSAGE.equals(event.getType())) bodies.add(event.getContentAsJsonObject().get("body").getAsString());
        }
        return bodies;
    }

    @Test
    public void aTextsMenuCopiesItAndForwardsItIntoAnotherRoom() throws Exception {
        View text = holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.body);
        // A text's menu lists three items in this order, and copying puts the whole body on the
        // clipboard.
        assertEquals(Arrays.asList("复制", "转发", "多选"), menu(text, "复制"));
        assertEquals("方案见 https://example.org/plan", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // Forwarding starts ForwardActivity, which forwardToTeam picks up from the started
        // intents.
        menu(text, "转发");
        List<String> team = forwardToTeam();
        assertEquals("方案见 https://example.org/plan", team.get(team.size() - 1));
    }

    @Test
    public void twoMessagesPickedInMultiSelectAreForwardedIntoAnotherRoom() throws Exception {
        menu(holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.body), "多选");
        // In select mode, tapping a row selects it; these taps pick the second and third text
        // messages.
        holder(TextMessageViewHolder.class, 1).itemView.performClick();
        holder(TextMessageViewHolder.class, 2).itemView.performClick();
        // RoboMenu stands in for the activity's menu, so its forward item can be found by title
        // and passed to onOptionsItemSelected.
        RoboMenu options = new RoboMenu(room);
        room.onCreateOptionsMenu(options);
        MenuItem forward = null;
        for (int i = 0; i < options.size(); i++) if ("转发".contentEquals(options.getItem(i).getTitle())) forward = options.getItem(i);
        room.onOptionsItemSelected(forward);
        // Forwarding leaves select mode at once.
        assertFalse(((MessageAdapter) list.getAdapter()).isSelectMode());
        List<String> team = forwardToTeam();
        // The second body keeps its raw markup, while its cell above shows the rendered text, so
        // forwarding sends the body as stored.
        assertEquals(Arrays.asList("欢迎加入 #项目组", "**重点** 已更新"), team.subList(team.size() - 2, team.size()));
    }

    @Test
    public void anAudiosMenuSwitchesToTheHandsetAndSaysSo() {
        AudioMessageViewHolder audio = holder(AudioMessageViewHolder.class, 0);
        // An audio's menu has no copy item, and it adds the handset item at the end.
        assertEquals(Arrays.asList("转发", "多选", "听筒播放"), menu(audio.itemView.findViewById(R.id.msg_body), "听筒播放"));
        assertTrue(audio.isHandsetMode());
        assertEquals("已切换为听筒播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAudioMessagePlaysPausesAndItsBadgeClears() throws Exception {
        // Every media source reports 5000 ms of audio and no preparation delay, so playback can
        // start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioMessageViewHolder audio = holder(AudioMessageViewHolder.class, 0);
        View bubble = audio.itemView.findViewById(R.id.msg_body);
        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301)); // past the double-click window
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Playback starts asynchronously through the adapter's play service.
        assertTrue(Host.waitFor(() -> adapter.getAudioPlayService().isPlaying()));
        assertEquals(View.GONE, audio.itemView.findViewById(R.id.red_badge).getVisibility());
        String eventId = null;
        // The audio row's event id is found by row type; if there were several audio rows, the
        // last would win.
        for (MessageRow row : adapter.getRows()) {
            if (MessageAdapter.rowType(row.getEvent()) == MessageAdapter.TYPE_AUDIO) eventId = row.getEvent().eventId;
        }
        // Playing marks the event read in the audio read repository, the same change that hid the
        // badge.
        assertTrue(RepositoryHolder.INSTANCE.getAudioReadRepository().isRead(eventId));

        holder(AudioMessageViewHolder.class, 0).itemView.findViewById(R.id.msg_body).performClick(); // laid out again: attached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        // A second single tap on the same bubble pauses playback.
        assertFalse(adapter.getAudioPlayService().isPlaying());

        // A double tap asks for the text; the speech stand-in has no engine, so it fails with a notice.
        View again = holder(AudioMessageViewHolder.class, 0).itemView.findViewById(R.id.msg_body);
        again.performClick();
        // Two taps inside the window count as one double tap, not as play and pause.
        again.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(room.getString(R.string.fc_audio_to_text_convert_failure), ShadowToast.getTextOfLatestToast());
        // After the failed conversion, the converted-text view stays hidden.
        assertEquals(View.GONE, holder(AudioMessageViewHolder.class, 0).itemView.findViewById(R.id.tv_converted_content).getVisibility());
    }

    @Test
    public void sendingTextFromTheRoomReachesTheTimelineAndTheConversationList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView conversations = home.findViewById(com.syvonix.finochat.conversation.R.id.conversation_list);
        // The conversation list gets a fixed 480 by 4000 pixel layout so its rows have views to
        // click.
        conversations.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        conversations.layout(0, 0, 480, 4000);
        View showcase = conversations.getChildAt(1);
        // The showcase room is the second row of the conversation list.
        assertEquals("消息样例", ((TextView) showcase.findViewById(com.syvonix.finochat.conversation.R.id.summary_name)).getText().toString());
        showcase.performClick();
        // Opening the room that tap started replaces room and list for the steps below.
        open(started());

        ((EditText) room.findViewById(R.id.room_input)).setText("hello https://example.org");
        room.findViewById(R.id.room_send).performClick();
        // Sending is asynchronous; the wait ends once the server's newest event carries the typed
        // body.
        assertTrue(Host.waitFor(() -> {
            List<Event> timeline = HomeServer.get().timeline(SHOWCASE);
            return "hello https://example.org".equals(timeline.get(timeline.size() - 1).getContentAsJsonObject().get("body").getAsString());
        }));
        List<BaseMessageViewHolder> rows = holders();
        TextView sent = rows.get(rows.size() - 1).itemView.findViewById(R.id.body);
        assertEquals("hello https://example.org", sent.getText().toString());
        span(sent, UrlClickSpan.class).onClick(sent);
        assertEquals("https://example.org", started().getStringExtra("url"));
        // Once the message is sent, its row no longer shows the loading spinner.
        assertEquals(View.GONE, rows.get(rows.size() - 1).itemView.findViewById(R.id.pb_loading).getVisibility());

        ShadowLooper.idleMainLooper();
        // A second layout after the looper runs lets the conversation list show the new last
        // message.
        conversations.layout(0, 0, 480, 4000);
        assertEquals("hello https://example.org",
                ((TextView) conversations.getChildAt(1).findViewById(com.syvonix.finochat.conversation.R.id.summary_message)).getText().toString());
    }

    /** A row of alice's at ts in the showcase room, in the given sending state. */
    private MessageRow row(long ts, Event.SentState state) {
        // The event is built locally and not sent, and its id "$local" plus ts keeps rows with
        // different times apart.
        Event event = new Event();
        event.type = Event.EVENT_TYPE_MESSAGE;
        event.roomId = SHOWCASE;
        event.sender = "@alice:um.local";
        event.eventId = "$local" + ts;
        event.originServerTs = ts;
        event.mSentState = state;
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", "t" + ts);
        event.content = content;
        // The row takes the room state from the homeserver, as real rows of this room do.
        return new MessageRow(event, HomeServer.get().state(SHOWCASE));
    }

    /** A row of alice's at ts in the showcase room with the given content. */
    private MessageRow row(long ts, String content) {
        MessageRow row = row(ts, Event.SentState.SENT);
        // The parsed JSON replaces the whole content, so only the fields given in it are present.
        row.getEvent().content = JsonParser.parseString(content);
        return row;
    }

    private MessageAdapter rows(MessageRow... rows) {
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The adapter's own row list is cleared and refilled, and notifyDataSetChanged rebinds it
        // at the next layout.
        adapter.getRows().clear();
        Collections.addAll(adapter.getRows(), rows);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Test
    public void aDateHeaderShowsAfterAGapOfMoreThanThreeMinutes() {
        long now = System.currentTimeMillis();
        // The gaps are 180000 ms, exactly three minutes, between the first two rows, and 180001 ms
        // between the last two; the first row always has a header.
        rows(row(now - 600_000, Event.SentState.SENT), row(now - 420_000, Event.SentState.SENT), row(now - 239_999, Event.SentState.SENT));
        List<BaseMessageViewHolder> rows = holders();
        assertEquals(View.VISIBLE, rows.get(0).itemView.findViewById(R.id.msg_header_date).getVisibility());
        assertEquals(View.GONE, rows.get(1).itemView.findViewById(R.id.msg_header_date).getVisibility()); // exactly 3 min
        assertEquals(View.VISIBLE, rows.get(2).itemView.findViewById(R.id.msg_header_date).getVisibility()); // 3 min + 1 ms
    }

    @Test
    public void sendingStatesShowAndAnUndeliveredMessageIsResent() {
        long now = System.currentTimeMillis();
        MessageRow undelivered = row(now - 2000, Event.SentState.UNDELIVERED);
        // SENDING shows the spinner, UNDELIVERED shows the resend icon, and SENT shows neither.
        rows(row(now - 3000, Event.SentState.SENDING), undelivered, row(now - 1000, Event.SentState.SENT));
        List<BaseMessageViewHolder> rows = holders();
        assertEquals(View.VISIBLE, rows.get(0).itemView.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, rows.get(0).itemView.findViewById(R.id.ic_resend).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).itemView.findViewById(R.id.ic_resend).getVisibility());
        assertEquals(View.GONE, rows.get(2).itemView.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, rows.get(2).itemView.findViewById(R.id.ic_resend).getVisibility());

        // Tapping resend sends the undelivered event; the looper run lets the send finish and the
        // row update.
        rows.get(1).itemView.findViewById(R.id.ic_resend).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(undelivered.getEvent().isSent());
        assertEquals(View.GONE, holders().get(1).itemView.findViewById(R.id.ic_resend).getVisibility());
        List<Event> timeline = HomeServer.get().timeline(SHOWCASE);
        // The resent message reaches the server as its newest event, with the body "t" plus its
        // timestamp.
        assertEquals("t" + (now - 2000), timeline.get(timeline.size() - 1).getContentAsJsonObject().get("body").getAsString());
    }

    @Test
    public void listsWithoutGroupsOrInfoAndSignalsWithoutARoomShowSafely() {
        // A list whose group array is empty shows only its footer, which still opens the list's
        // URL.
        rows(row(1, "{\"msgtype\":\"m.list\",\"body\":\"清单\",\"info\":{\"url\":\"https://example.org/list\",\"list\":[]}}"));
        ListMessageViewHolder listRow = holder(ListMessageViewHolder.class, 0);
        RecyclerView groups = listRow.itemView.findViewById(R.id.rvList);
        assertEquals(1, groups.getAdapter().getItemCount()); // the footer alone
        groups.getChildAt(0).performClick();
        assertEquals("https://example.org/list", started().getStringExtra("url"));
        rows(row(2, "{\"msgtype\":\"m.list\",\"body\":\"清单\"}"));
        // The same holder is rebound for a list with no info, and its inner adapter is removed, so
        // the old footer is not shown.
        assertSame(listRow, holder(ListMessageViewHolder.class, 0));
        assertNull(groups.getAdapter());

        // A signal whose val has no roomId makes a span whose click starts nothing.
        rows(row(3, "{\"msgtype\":\"m.text\",\"body\":\"#项目组\",\"signals\":[{\"type\":\"#\",\"val\":{\"inviter\":\"@bob:um.local\"},\"start\":0,\"end\":4}]}"));
        TextView signal = holder(TextMessageViewHolder.class, 0).itemView.findViewById(R.id.body);
        span(signal, SignalClickSpan.class).onClick(signal);
        assertNull(started());
    }

    @Test
    public void selectModeTakesAtMostFiftyRows() {
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Select mode is switched on directly, without going through the menu.
        adapter.setSelectMode(true);
        CommonInfoViewHolder first = holder(TextMessageViewHolder.class, 0);
        MessageRow firstRow = adapter.getRow(0);
        // Forty-nine rows that are not in the list are put into the selection, so the next tap is
        // the fiftieth.
        for (int i = 0; i < 49; i++) {
            adapter.getSelectedRows().add(row(i, Event.SentState.SENT));
        }
        first.itemView.performClick(); // the 50th
        assertEquals(50, adapter.getSelectedRows().size());
        // The tapped row is appended last, at index 49, and the title shows the count.
        assertEquals(firstRow, adapter.getSelectedRows().get(49));
        assertEquals("50", room.getTitle().toString());

        adapter.getSelectedRows().remove(firstRow);
        // The tapped row is swapped for another outside row, so the count stays at 50 and the
        // second tap would be a fifty-first.
        adapter.getSelectedRows().add(row(99, Event.SentState.SENT));
        CommonInfoViewHolder second = holder(TextMessageViewHolder.class, 1);
        second.itemView.performClick(); // a 51st is refused
        assertEquals(50, adapter.getSelectedRows().size());
        // The refused row's checkbox stays unchecked, and a toast explains the limit.
        assertFalse(((android.widget.CheckBox) second.itemView.findViewById(R.id.cb_select)).isChecked());
        assertEquals("最多勾选50条消息", ShadowToast.getTextOfLatestToast());
    }
}
