package com.alverio.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.modules.auth.AuthActivity;
import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** From the launcher through the IAM sign-in page to the home, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
        // Logging out clears any session a previous test left, so the launcher leads to sign-in.
        FinoChatClient.getInstance().accountManager().logout();
    }

    /**
     * Builds whatever activity the intent names, taking the class from its component.
     */
    private Activity launch(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private AuthActivity openSignIn() throws Exception {
        Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Signed out, the launcher only forwards: it finishes during setup and starts the sign-in
        // activity.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        return (AuthActivity) launch(next);
    }

    @Test
    public void aSignedOutUserSignsInOnTheWebPageAndLandsHome() throws Exception {
        AuthActivity auth = openSignIn();
        Host.signIn(auth, auth.findViewById(R.id.webView), "alice", "alice123");
        // waitFor returns once an activity start is queued without consuming it, so that start can
        // be launched below.
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(auth.isFinishing());
        assertEquals("@alice:um.local", ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId());
        assertNotNull(IAMTokenStore.INSTANCE.getToken());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log line captured during the run is checked, so the token must never appear in
            // any log.
            assertFalse(item.msg, item.msg.contains(IAMTokenStore.INSTANCE.getToken()));
        }
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        // The activity started after sign-in finishes at once and hands on to HomeActivity.
        Activity launcher = launch(shadowOf(app).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessageAndThePageComesBack() throws Exception {
        AuthActivity auth = openSignIn();
        WebView web = auth.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // With a wrong password, the redirect that Host.signIn hands the page carries
        // error=access_denied.
        assertTrue(Host.signIn(auth, web, "alice", "wrong").contains("error=access_denied"));
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession());
        // The same address as before means the page was not sent elsewhere, so the form is back
        // for another try.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
