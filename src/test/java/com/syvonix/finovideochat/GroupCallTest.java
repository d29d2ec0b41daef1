/*
 * Tests group calls in the team room end to end. Another session sends a video widget as room
 * state, and the signed-in user's app must ring, answer, join, float and leave the conference,
 * refuse it, or start and end it. Helpers read back the widget through WidgetsManager, the room's
 * notice texts from the HomeServer timeline, and the sound CallSoundsManager is playing.
 * Activities are built by hand from the intents the app starts, because Robolectric only records
 * those starts.
 */
package com.syvonix.finovideochat;

import static com.syvonix.finovideochat.CallPhones.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.um.Host;
import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetsManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finovideochat.activity.JitsiCallActivity;
import com.syvonix.finovideochat.activity.JitsiIncomingCallActivity;
import com.syvonix.finovideochat.model.JitsiCallState;
import com.syvonix.finovideochat.widget.manager.CallFloatingManager;
import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jitsi.meet.sdk.JitsiMeetView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.CallSoundsManager;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.callback.SimpleApiCallback;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Group calls of a room: the widget in the room's state, the incoming screen and the conference screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

    /**
     * The floating window and the Jitsi call state are held by singletons, so each test clears
     * them. Idling the main looper for one second lets posted work run before the state is reset
     * to NONE.
     */
    @After
    public void tearDown() {
        CallFloatingManager.INSTANCE.destroyFloatingWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CallsManager.INSTANCE.setJitsiCallState(JitsiCallState.NONE);
    }

    /** alice's phone starts an audio group call in the team room. */
    private static void aliceStarts() {
        // A second user's session, used only to send the widget state event.
        MXSession alice = CallPhones.phone("alice");
        Map<String, Object> data = new HashMap<>();
        // The widget data marks a newly created audio call owned by the starter. joinedMembers
        // starts with the starter alone, and the tests watch it gain and lose the answering user.
        data.put("isCreate", true);
        data.put("isVideo", false);
        data.put("widgetSessionId", "conf1");
        data.put("owner", "@alice:um.local");
        data.put("ownerName", "王小丽");
        data.put("members", Arrays.asList("@alice:um.local", "@bob:um.local", "@carol:um.local"));
        data.put("joinedMembers", new ArrayList<>(Arrays.asList("@alice:um.local")));
        Map<String, Object> content = new HashMap<>();
        content.put("url", "conf1");
        content.put("type", "jitsi");
        content.put("data", data);
        // Sent as state under key w1, so a later event with the same type and key replaces this
        // one; the default callback ignores the result.
        alice.getRoomsApiClient().sendStateEvent(TEAM, "m.modular.video", "w1", content, new SimpleApiCallback<>());
    }

    /**
     * The latest active Jitsi widget in the team room as the signed-in session sees it; it is null
     * once the starter has ended the call.
     */
    private static Widget widget() {
        MXSession me = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        return WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(me, me.getDataHandler().getRoom(TEAM));
    }

    private static List<String> notices() {
        List<String> notices = new ArrayList<>();
        for (Event event : HomeServer.get().timeline(TEAM)) {
            // Events without a msgtype count as non-notices instead of failing; only m.notice
            // bodies are kept, in timeline order.
            if ("m.notice".equals(event.getContentAsJsonObject().has("msgtype") ? event.getContentAsJsonObject().get("msgtype").getAsString() : null)) {
                notices.add(event.getContentAsJsonObject().get("body").getAsString());
            }
        }
        return notices;
    }

    /**
     * Resource id of the sound now playing; the assertions expect 0 when nothing plays.
     */
    private static int sound() {
        return CallSoundsManager.getSharedInstance(RuntimeEnvironment.getApplication()).getPlayingSound();
    }

    /**
     * Checks that the app opened the incoming screen and plays the ring tone, then builds that
     * screen from the same intent.
     */
    private static ActivityController<JitsiIncomingCallActivity> ringing() throws InterruptedException {
        Intent intent = CallPhones.opened();
        assertEquals(JitsiIncomingCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.raw.ring, sound());
        return Robolectric.buildActivity(JitsiIncomingCallActivity.class, intent).setup();
    }

    private static JitsiMeetView conference(ActivityController<JitsiCallActivity> screen) {
        // The conference view is taken as the first child of the call container.
        return (JitsiMeetView) ((ViewGroup) screen.get().findViewById(R.id.rlCall)).getChildAt(0);
    }

    @Test
    public void anAnsweredGroupCallIsJoinedShownFloatingAndLeft() throws Exception {
        CallPhones.signIn("bob");
        aliceStarts();
        ActivityController<JitsiIncomingCallActivity> ring = ringing();
        // The incoming screen shows the owner name from the widget data.
        assertEquals("王小丽", ((TextView) ring.get().findViewById(R.id.tvCalleeName)).getText().toString());

        ring.get().findViewById(R.id.rlAnswer).performClick();
        Intent intent = CallPhones.opened();
        assertEquals(JitsiCallActivity.class.getName(), intent.getComponent().getClassName());
        // The sound is checked only after the incoming screen has been torn down.
        ring.pause().stop().destroy();
        assertEquals(0, sound());

        ActivityController<JitsiCallActivity> screen = Robolectric.buildActivity(JitsiCallActivity.class, intent).setup();
        // Joining adds the user to the widget's joinedMembers and posts a join notice to the room.
        assertTrue(Host.waitFor(() -> widget().getWidgetContent().getData().get("joinedMembers").toString().contains("@bob:um.local")));
        assertTrue(notices().contains("李明 加入了群聊会议"));
        // The widget url conf1 is opened as a conference at the meet server's address.
        assertEquals(Arrays.asList("https://meet.example/conf1"), JitsiMeetView.getConferences());
        // Answering an audio call joins with video muted, unlike the video call started from the
        // room in the last test.
        assertTrue(conference(screen).isVideoMuted());
        // Waits more than ten real seconds and runs pending main-looper work; the conference
        // screen must still be open afterwards.
        Thread.sleep(10_500);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.get().isFinishing());

        // In the background the call moves to the floating window, which goes away when the screen
        // resumes.
        screen.pause().stop();
        assertTrue(CallFloatingManager.INSTANCE.isShowing());
        screen.start().resume();
        assertFalse(CallFloatingManager.INSTANCE.isShowing());

        // Leaving as a member who did not start the call removes only that user from
        // joinedMembers; the widget itself remains.
        conference(screen).leave();
        assertTrue(Host.waitFor(() -> screen.get().isFinishing()));
        assertFalse(widget().getWidgetContent().getData().get("joinedMembers").toString().contains("@bob:um.local"));
        assertTrue(notices().contains("李明 退出了群聊会议"));
    }

    @Test
    public void refusingTellsTheRoomAndClosesTheIncomingScreen() throws Exception {
        CallPhones.signIn("bob");
        aliceStarts();
        ActivityController<JitsiIncomingCallActivity> ring = ringing();

        // Refusing finishes the incoming screen at once, leaves no active call and posts a refusal
        // notice.
        ring.get().findViewById(R.id.rlRefuse).performClick();
        assertTrue(ring.get().isFinishing());
        assertFalse(CallsManager.INSTANCE.hasActiveCall());
        assertTrue(Host.waitFor(() -> notices().contains("李明 拒绝加入群聊会议")));
    }

    @Test
    public void theStarterFromTheRoomEndsTheCallForAllWhenLeaving() throws Exception {
        CallPhones.signIn("bob");
        // Started from the room with video on, so the conference is not muted. When the starter
        // leaves, the call ends for all: the widget is gone and an end notice is posted.
        CallsManager.INSTANCE.startCall(RuntimeEnvironment.getApplication(), TEAM, true);
        Intent intent = CallPhones.opened();
        assertEquals(JitsiCallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JitsiCallActivity> screen = Robolectric.buildActivity(JitsiCallActivity.class, intent).setup();
        assertTrue(Host.waitFor(() -> notices().contains("李明 发起了群聊会议")));
        assertFalse(conference(screen).isVideoMuted());

        conference(screen).leave();
        assertTrue(Host.waitFor(() -> screen.get().isFinishing()));
        assertNull(widget());
        assertTrue(notices().contains("李明 结束了群聊会议"));
    }
}
