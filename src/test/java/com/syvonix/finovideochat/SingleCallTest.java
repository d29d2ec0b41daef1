/*
 * Exercises one-to-one calls in the direct room between the app's signed-in user and another
 * user's session built by CallPhones, which plays the far end. The app's side is reached through
 * CallsManager's active call and through SingleCallActivity screens built from the intents the app
 * starts; the far side is an IMXCall driven directly. Assertions follow call states, the tone
 * CallSoundsManager plays, screen labels and whether the screen finishes. Timers advance either by
 * idling the Robolectric main looper or, for the unanswered timeout, through a TestScheduler
 * installed as RxJava's computation scheduler.
 */
package com.syvonix.finovideochat;

import static com.syvonix.finovideochat.CallPhones.DIRECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alverio.um.Host;
import com.syvonix.finovideochat.activity.SingleCallActivity;
import com.syvonix.finovideochat.widget.manager.CallFloatingManager;
import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.CallSoundsManager;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** One-to-one calls between the app's user and another user's phone, through the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleCallTest {

    @After
    public void tearDown() {
        // the call and its floating window end within the test that made them
        CallsManager.INSTANCE.onHangUpSingleCall("test over");
        // The floating window is destroyed and the main looper idled for a second so posted work
        // runs. Resetting RxJavaPlugins removes the test clock that the timeout test installs.
        CallFloatingManager.INSTANCE.destroyFloatingWindow();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RxJavaPlugins.reset();
    }

    private static int sound() {
        return CallSoundsManager.getSharedInstance(RuntimeEnvironment.getApplication()).getPlayingSound();
    }

    /**
     * Reads the label text of the view with this id on the call screen.
     */
    private static String text(ActivityController<SingleCallActivity> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** The call a call screen shows. */
    private static IMXCall callOf(ActivityController<SingleCallActivity> screen) {
        // Finds the call by the id stored in the screen intent's EXTRA_CALL_ID, in the current
        // session's calls manager, instead of relying on CallsManager's active call.
        return com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager().getCurrentSession()
                .getDataHandler().getCallsManager().getCallWithCallId(screen.getIntent().getStringExtra(SingleCallActivity.EXTRA_CALL_ID));
    }

    /** The app's user places a call from the room; its screen opens, ready, and places it. */
    private static ActivityController<SingleCallActivity> callFromRoom(boolean video) throws InterruptedException {
        // Building the opened intent with setup() takes the screen through create, start and
        // resume.
        CallsManager.INSTANCE.startCall(RuntimeEnvironment.getApplication(), DIRECT, video);
        Intent intent = CallPhones.opened();
        assertEquals(SingleCallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SingleCallActivity.class, intent).setup();
    }

    @Test
    public void aVideoCallRingsTheOtherPhoneConnectsMinimisesAndEndsWithTheEndTone() throws Exception {
        CallPhones.signIn("alice");
        MXSession bob = CallPhones.phone("bob");
        AtomicReference<IMXCall> ringing = CallPhones.incoming(bob);

        ActivityController<SingleCallActivity> screen = callFromRoom(true);
        IMXCall call = CallsManager.INSTANCE.getActiveSingleCall();
        // Just after placing, the call is in invite-sent state, the ringback tone plays and the
        // hang-up button reads as cancel.
        assertEquals(IMXCall.CALL_STATE_INVITE_SENT, call.getCallState());
        assertEquals(R.raw.ringback, sound());
        assertEquals("取消", ((TextView) screen.get().findViewById(R.id.video_onReady_hangUpBtn).findViewById(R.id.pictureTextBtn_label)).getText().toString());

        // The far end takes the ringing call; a matching call id shows it is the call that was
        // placed.
        IMXCall bobCall = CallPhones.ring(ringing);
        assertEquals(call.getCallId(), bobCall.getCallId());
        bobCall.answer();
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_CONNECTED.equals(call.getCallState())));
        assertEquals(IMXCall.CALL_STATE_CONNECTED, bobCall.getCallState());
        // Once connected, no tone plays.
        assertEquals(0, sound());
        // The call timer runs on main-looper time: six seconds idled make the status show five,
        // and the button label switches to hang up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("00:00:05", text(screen, R.id.video_callStatus));
        assertEquals("挂断", ((TextView) screen.get().findViewById(R.id.video_onReady_hangUpBtn).findViewById(R.id.pictureTextBtn_label)).getText().toString());

        // to the background: the floating window shows the call, and goes when the screen is back
        screen.pause().stop();
        assertTrue(CallFloatingManager.INSTANCE.isShowing());
        screen.start().resume();
        assertFalse(CallFloatingManager.INSTANCE.isShowing());

        // the call screen opened again (from the floating window) doesn't place the call again
        Robolectric.buildActivity(SingleCallActivity.class, screen.getIntent()).setup();
        // The second screen is built from the same intent, and the call must stay connected.
        assertEquals(IMXCall.CALL_STATE_CONNECTED, call.getCallState());

        // A hangup from the far end ends the app's call, plays the end tone, clears the active
        // call and finishes the screen.
        bobCall.hangup("user hangup");
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_ENDED.equals(call.getCallState())));
        assertEquals(R.raw.callend, sound());
        assertNull(CallsManager.INSTANCE.getActiveSingleCall());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void anIncomingAudioCallOpensItsScreenAndIsAnsweredThenHungUp() throws Exception {
        CallPhones.signIn("bob");
        IMXCall aliceCall = CallPhones.place(CallPhones.phone("alice"), DIRECT, false);

        Intent intent = CallPhones.opened();
        // The incoming-call intent carries the caller's call id and the signed-in user's matrix
        // id.
        assertEquals(aliceCall.getCallId(), intent.getStringExtra(SingleCallActivity.EXTRA_CALL_ID));
        assertEquals("@bob:um.local", intent.getStringExtra(SingleCallActivity.EXTRA_MATRIX_ID));
        ActivityController<SingleCallActivity> screen = Robolectric.buildActivity(SingleCallActivity.class, intent).setup();
        IMXCall call = CallsManager.INSTANCE.getActiveSingleCall();
        assertEquals(IMXCall.CALL_STATE_RINGING, call.getCallState());
        assertEquals(R.raw.ring, sound());
        // While ringing, the app holds a wake lock tagged CallDisplayManager.
        assertEquals("CallDisplayManager", shadowOf(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock()).getTag());
        assertEquals("王小丽", text(screen, R.id.audio_calleeName));
        assertEquals("邀请你语音通话", text(screen, R.id.audio_callStatus));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.rl_audio_onIncoming_btn).getVisibility());

        // Answering connects both sides and swaps the incoming button group for the in-call group.
        screen.get().findViewById(R.id.audio_onIncoming_answerBtn).performClick();
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_CONNECTED.equals(aliceCall.getCallState())));
        assertEquals(IMXCall.CALL_STATE_CONNECTED, call.getCallState());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.rl_audio_onReady_btn).getVisibility());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.rl_audio_onIncoming_btn).getVisibility());

        screen.get().findViewById(R.id.audio_onReady_hangUpBtn).performClick();
        // Hanging up from the screen ends the local call at once; the far end ends after the
        // hangup reaches it, so it is polled.
        assertEquals(IMXCall.CALL_STATE_ENDED, call.getCallState());
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_ENDED.equals(aliceCall.getCallState())));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void refusingEndsBothSidesAndStopsTheRing() throws Exception {
        CallPhones.signIn("bob");
        IMXCall aliceCall = CallPhones.place(CallPhones.phone("alice"), DIRECT, true);
        ActivityController<SingleCallActivity> screen = Robolectric.buildActivity(SingleCallActivity.class, CallPhones.opened()).setup();
        assertEquals(R.raw.ring, sound());

        // Refusing ends the caller's call, stops the ring, clears the active call and finishes the
        // screen.
        screen.get().findViewById(R.id.video_onIncoming_refuseBtn).performClick();
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_ENDED.equals(aliceCall.getCallState())));
        assertEquals(0, sound());
        assertNull(CallsManager.INSTANCE.getActiveSingleCall());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPhoneAlreadyInACallAnswersBusy() throws Exception {
        CallPhones.signIn("alice");
        // bob's phone is ringing with carol's call in a room of their own
        String bobAndCarol = HomeServer.get().createRoom("@carol:um.local", null, true, Collections.singletonList("@bob:um.local"), null);
        com.google.gson.JsonObject join = new com.google.gson.JsonObject();
        join.addProperty("membership", "join");
        HomeServer.get().send(bobAndCarol, "@bob:um.local", "m.room.member", "@bob:um.local", join);
        MXSession bob = CallPhones.phone("bob");
        AtomicReference<IMXCall> ringing = CallPhones.incoming(bob);
        CallPhones.place(CallPhones.phone("carol"), bobAndCarol, false);
        // With the other user already ringing, the app's call into the direct room ends with the
        // busy tone and its screen finishes.
        CallPhones.ring(ringing);

        ActivityController<SingleCallActivity> screen = callFromRoom(false);
        IMXCall call = callOf(screen);
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_ENDED.equals(call.getCallState())));
        assertEquals(R.raw.busy, sound());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void anUnansweredCallHangsUpAfterSixtySeconds() throws Exception {
        // The TestScheduler is installed before the call is placed, so nothing scheduled on the
        // computation scheduler fires until the clock is advanced by hand.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        CallPhones.signIn("alice");
        AtomicReference<IMXCall> ringing = CallPhones.incoming(CallPhones.phone("bob"));
        callFromRoom(false);
        IMXCall call = CallsManager.INSTANCE.getActiveSingleCall();
        IMXCall bobCall = CallPhones.ring(ringing);

        // At 59 seconds the call is still waiting in invite-sent state; the next second ends both
        // sides and stops the tone.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(IMXCall.CALL_STATE_INVITE_SENT, call.getCallState());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_ENDED.equals(bobCall.getCallState())));
        assertEquals(IMXCall.CALL_STATE_ENDED, call.getCallState());
        assertEquals(0, sound());
    }

    @Test
    public void withoutOverlayPermissionTheCallAsksForItAndAddsTheWindowOnReturn() throws Exception {
        CallPhones.signIn("alice");
        // Overlay permission is withdrawn before the screen opens, so it shows a dialog that can't
        // be cancelled.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SingleCallActivity> screen = callFromRoom(false);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button starts the system overlay settings screen for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // The permission is granted and the settings result delivered, after which moving the
        // screen to the background shows the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(settings, 0, null);
        screen.pause().stop();
        assertTrue(CallFloatingManager.INSTANCE.isShowing());
    }
}
