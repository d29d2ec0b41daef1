/*
 * Checks how a signed-in session keeps its two tokens fresh: the authorization JWT in the Matrix
 * credentials and the token held by IAMTokenStore. setUp starts the backend, logs out, clears
 * TokenManager's static registration flags by reflection and signs alice in, which schedules the
 * renewal alarms. One test fires those alarms directly. Another expires the access tokens on the
 * backend and sends a report, so that the 401 is answered by a refresh and a retry. The last
 * expires every token so that the refresh fails as well, and checks that the resulting dialog logs
 * out and returns to LaunchActivity.
 */
package com.syvonix.finochat.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.alverio.um.modules.launch.LaunchActivity;
import com.syvonix.finochat.model.statistics.StatisticsReq;
import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The tokens are renewed before they expire, and once when a request is refused with 401. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        // TokenManager registers its receivers once per process; each test has a new application.
        for (String flag : new String[]{"hasRegister", "hasIAMRegister"}) {
            // Each flag is a static field, hence set(null, false); cleared here, the sign-in below
            // registers the receivers again with this test's application.
            Field field = TokenManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Signed in only after the reset, so the token registration and alarms belong to this
        // test.
        Host.signIn("alice", "alice123");
    }

    private Credentials credentials() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials();
    }

    private void report() {
        // blockingAwait makes report return only after any refresh and retry are done, and it
        // throws when the request still fails in the end.
        RetrofitUtil.retrofit().create(ApmApi.class)
                .report(new StatisticsReq("@alice:um.local", "open", 1L, "1.0.4")).blockingAwait();
    }

    @Test
    public void theAlarmsRenewBothTokensAndTheNewOnesAreStored() throws Exception {
        String jwt = credentials().authorization;
        String iam = IAMTokenStore.INSTANCE.getToken();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Sign-in leaves two scheduled alarms; both are fired below and both tokens are expected
        // to change.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending each PendingIntent runs the renewal the alarm would start.
            alarm.operation.send();
        }
        // Renewal runs asynchronously, so the test polls until both tokens differ from the ones
        // read before.
        assertTrue(Host.waitFor(() -> !jwt.equals(credentials().authorization) && !iam.equals(IAMTokenStore.INSTANCE.getToken())));
        // The renewed JWT must also reach the first stored credentials entry, not only the live
        // session.
        assertEquals(credentials().authorization, ServiceFactory.getInstance().getSessionManager()
                .getLoginStorage().getCredentialsList().get(0).getCredentials().authorization);
    }

    @Test
    public void a401RefreshesTheTokenAndSendsTheRequestAgain() throws Exception {
        String iam = IAMTokenStore.INSTANCE.getToken();
        // Only the access tokens expire here, so the refresh itself is still accepted.
        backend.expireAccessTokens();
        int reports = backend.reports.size();
        report();
        assertNotEquals(iam, IAMTokenStore.INSTANCE.getToken());
        // Exactly one more report arrives: the refused first attempt is not counted and the
        // retried one is.
        assertEquals(reports + 1, backend.reports.size());
    }

    @Test
    public void whenTheRefreshIsRefusedTooTheUserIsAskedToSignInAgain() throws Exception {
        // A HomeActivity is running, so the sign-in-again dialog has a screen to show on.
        Robolectric.buildActivity(HomeActivity.class).setup();
        backend.expireAllTokens();
        // The request stays refused after the failed refresh, so report may throw; the test only
        // cares about the dialog that follows.
        try {
            report();
        } catch (RuntimeException expected) {
            // the request stays refused
        }
        // The dialog is shown asynchronously, hence the wait before reading it.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("很抱歉，您的登录信息已过期，建议您重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper carries out the logout and the activity start posted by the
        // button click.
        ShadowLooper.idleMainLooper();
        assertNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession());
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
