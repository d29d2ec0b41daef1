package com.syvonix.finovideochat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alverio.um.Host;
import com.syvonix.finochat.services.ServiceFactory;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.call.IMXCallsManagerListener;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.atomic.AtomicReference;

/** The other users' phones in a call test: their sessions and calls, driven as their call apps would. */
final class CallPhones {
    static final String DIRECT = "!direct-ab:um.local";
    static final String TEAM = "!team:um.local";

    private CallPhones() {}

    /** Signs the app's user in, with microphone, camera and overlay allowed. */
    static void signIn(String user) throws Exception {
        Host.start();
        Host.signIn(user, user + "123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Another user's session, made by the app's session manager (not the app's account). */
    static MXSession phone(String user) {
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse("http://127.0.0.1"), null, null, null, false);
        Credentials credentials = new Credentials();
        credentials.userId = "@" + user + ":um.local";
        config.setCredentials(credentials);
        return ServiceFactory.getInstance().getSessionManager().createSession(config);
    }

    /** Keeps the calls that ring on a phone. */
    static AtomicReference<IMXCall> incoming(MXSession phone) {
        AtomicReference<IMXCall> ringing = new AtomicReference<>();
        phone.getDataHandler().getCallsManager().addListener(new IMXCallsManagerListener() {
            @Override
            public void onIncomingCall(IMXCall call) {
                ringing.set(call);
            }

            @Override
            public void onOutgoingCall(IMXCall call) {}

            @Override
            public void onCallHangUp(IMXCall call) {}
        });
        return ringing;
    }

    /** The phone takes the call that rings there up to ringing. */
    static IMXCall ring(AtomicReference<IMXCall> ringing) throws InterruptedException {
        assertTrue(Host.waitFor(() -> ringing.get() != null));
        IMXCall call = ringing.get();
        call.createCallView();
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_READY.equals(call.getCallState())));
        call.launchIncomingCall(null);
        return call;
    }

    /** The phone places a call in a room of two. */
    static IMXCall place(MXSession phone, String roomId, boolean video) throws InterruptedException {
        AtomicReference<IMXCall> placed = new AtomicReference<>();
        phone.getDataHandler().getCallsManager().createCallInRoom(roomId, video,
                new org.matrix.androidsdk.rest.callback.SimpleApiCallback<IMXCall>() {
                    @Override
                    public void onSuccess(IMXCall call) {
                        placed.set(call);
                    }
                });
        assertTrue(Host.waitFor(() -> placed.get() != null));
        IMXCall call = placed.get();
        call.createCallView();
        assertTrue(Host.waitFor(() -> IMXCall.CALL_STATE_READY.equals(call.getCallState())));
        call.placeCall(null);
        return call;
    }

    /** The screen the app opened last. */
    static Intent opened() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
