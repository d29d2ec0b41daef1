/*
 * Exercises SettingActivity and the screens it opens, with a backend started by Host and the
 * account signed in before each test. The tests cover row visibility and the notification switch,
 * and the device list and removal of a device. That list gets its second entry from a sign-in made
 * straight over HTTP to the backend. They also cover the update check against the SDK version set
 * in options, the private version comparison called by reflection, cache clearing, and logout.
 * open builds the screen and drains the main looper so its first loads have already run.
 */
package com.syvonix.finochat.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alverio.um.Host;
import com.alverio.um.modules.launch.LaunchActivity;
import com.syvonix.finochat.components.widget.TextItemView;
import com.syvonix.finochat.components.widget.TextSwitchView;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.services.ServiceFactory;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The settings screen, reached from the me tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * setUp sets both fields before each test; the backend supplies the base URL for the direct
     * HTTP calls.
     */
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.start();
        Host.signIn("alice", "alice123");
    }

    private SettingActivity open() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drains queued main-thread work so the rows filled in after creation are in place.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void theLicenceGatedRowIsHiddenAndTheNotificationSwitchIsSaved() throws Exception {
        SettingActivity screen = open();
        // For this account securitySetting is hidden while device_manage stays visible.
        assertEquals(View.GONE, screen.findViewById(R.id.securitySetting).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_manage).getVisibility());
        TextSwitchView notify = screen.findViewById(R.id.switch_button);
        // The switch reads as on once the stored setting has loaded, and turning it off must reach
        // Preferences.
        assertTrue(Host.waitFor(() -> notify.getSwitchButton().isChecked()));
        notify.getSwitchButton().setChecked(false);
        assertTrue(Host.waitFor(() -> !Preferences.INSTANCE.getNotificationRemind()));
    }

    /** Signs alice in on another device, as its app does (naming it with the given field); gives that device's token. */
    private String signInOnATablet(String name) throws Exception {
        // Posts JSON straight to the login endpoint without going through the app, which gives the
        // account a second device with id "tablet".
        HttpURLConnection login = (HttpURLConnection) new URL(backend.url() + "/api/v1/chat/login").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            // name is spliced in right after the deviceId field, so it must be empty or begin with
            // a comma, as ",\"displayName\":\"...\"" does.
            out.write(("{\"userId\":\"alice\",\"password\":\"alice123\",\"deviceId\":\"tablet\"" + name + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8)) {
            // The "authorization" field of the reply is that device's token, used later to show
            // that it was signed out.
            return JsonParser.parseReader(in).getAsJsonObject().get("authorization").getAsString();
        }
    }

    @Test
    public void aDeviceWithoutANameGoesByItsId() throws Exception {
        // Without a displayName the row is expected to show only the device id.
        signInOnATablet("");
        open().findViewById(R.id.device_manage).performClick();
        DeviceManageActivity screen = Robolectric.buildActivity(DeviceManageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // DeviceManageActivity's first content child is its ListView.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The list fills asynchronously with two entries: this device first, then the tablet.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("tablet", list.getAdapter().getItem(1));
        // Clicking the tablet row opens a confirmation whose message quotes the device id.
        list.performItemClick(null, 1, 1);
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("移除设备“tablet”？该设备将退出登录。", question.getText().toString());
    }

    @Test
    public void deviceManagementListsEachSignInAndRemovingAnotherSignsItOut() throws Exception {
        String tablet = signInOnATablet(",\"displayName\":\"平板\"");
        open().findViewById(R.id.device_manage).performClick();
        DeviceManageActivity screen = Robolectric.buildActivity(DeviceManageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        String mine = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().deviceId;
        // This device's row ends with a newline, its own device id and a marker; a named device
        // shows its name, a newline and its id.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("\n" + mine + "（本机）"));
        assertEquals("平板\ntablet", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        URL tabletsDevices = new URL(backend.url() + "/_matrix/client/r0/devices?jwt=" + tablet);
        // The removed device's token now gets 401 from the devices endpoint.
        assertEquals(401, ((HttpURLConnection) tabletsDevices.openConnection()).getResponseCode());
    }

    @Test
    public void theUpdateRowOffersTheNewerReleaseOrSaysThisIsTheNewest() throws Exception {
        // With 1.0.4 set, the test expects a dialog naming 1.0.5 as the newer release.
        ServiceFactory.getInstance().getOptions().setSdkVersion("1.0.4");
        SettingActivity screen = open();
        screen.findViewById(R.id.updateCheck).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("发现了新版本：1.0.5", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // When the set version equals the newest release, a toast appears instead of a dialog.
        ServiceFactory.getInstance().getOptions().setSdkVersion("1.0.5");
        screen.findViewById(R.id.updateCheck).performClick();
        assertTrue(Host.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void versionsCompareByNumberWithTrailingZerosIgnored() throws Exception {
        // isNewerVersion is private, so it is reached by reflection; it answers whether its first
        // argument is newer than its second.
        Method newer = SettingActivity.class.getDeclaredMethod("isNewerVersion", String.class, String.class);
        newer.setAccessible(true);
        SettingActivity screen = open();
        // The expected results set the rule: parts compare as numbers, so 10 beats 9. Trailing
        // zeros count for nothing, so 1.2.0 is not newer than 1.2. A missing part counts as lower,
        // so 2.1 beats 2 and 1.2 loses to 1.2.3, while 1.3 wins at its second part. A "-beta"
        // suffix does not make 1.0.5 newer.
        assertEquals(true, newer.invoke(screen, "1.0.10", "1.0.9"));
        assertEquals(false, newer.invoke(screen, "1.2.0", "1.2"));
        assertEquals(true, newer.invoke(screen, "2.1", "2"));
        assertEquals(false, newer.invoke(screen, "1.2", "1.2.3"));
        assertEquals(true, newer.invoke(screen, "1.3", "1.2.3"));
        assertEquals(false, newer.invoke(screen, "1.0.5-beta", "1.0.5"));
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
        // "|| true" lets a leftover file from an earlier run pass, since createNewFile returns
        // false when the file already exists.
        assertTrue(new java.io.File(app.getCacheDir(), "junk").createNewFile() || true);
        // 2048 bytes shows as 2048 / 1024 = 2.0KB, given that nothing else sits in the cache
        // directory.
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "junk").toPath(), new byte[2048]);
        SettingActivity screen = open();
        TextItemView cache = screen.findViewById(R.id.clear_cache);
        assertTrue(Host.waitFor(() -> "2.0KB".equals(cache.getDescription())));
        cache.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation the cache is empty and the description reads 0B.
        assertTrue(Host.waitFor(() -> "0B".equals(cache.getDescription())));
    }

    @Test
    public void logoutAfterConfirmEndsTheSessionAndReturnsToSignIn() throws Exception {
        SettingActivity screen = open();
        screen.findViewById(R.id.logout).performClick();
        // Lets the confirmation dialog be shown before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.finomine_confirm_quit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Logout must clear both the current session and every stored credential, then start
        // LaunchActivity.
        assertNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession());
        assertFalse(ServiceFactory.getInstance().getSessionManager().getLoginStorage().getCredentialsList().iterator().hasNext());
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
