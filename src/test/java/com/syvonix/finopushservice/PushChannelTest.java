/*
 * Checks the app's vendor push setup under Robolectric against a local backend started by Host,
 * through the pushers the chat server lists for the signed-in user and the log lines PushManager
 * writes. Each test starts signed out and reads the shared push options from ServiceFactory.
 * ShadowBuild sets the manufacturer before PushManager runs, because the strategy is chosen from
 * it. Registration and removal happen asynchronously, so they are observed by polling the server's
 * pushers endpoint with Host.waitFor. Notification taps are simulated as a broadcast, and the
 * activity the app then starts is read back.
 */
package com.syvonix.finopushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alverio.um.Host;
import com.alverio.um.modules.launch.LaunchActivity;
import com.syvonix.finochat.components.widget.TextSwitchView;
import com.syvonix.finochat.mine.view.SettingActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochatmessage.core.view.RoomActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The vendor push channel: picked by ROM and config, registered after sign-in, removed at logout. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private Application app;
    private BackendServer backend;
    /**
     * Tests write credentials and enable flags on this options object before calling
     * initPushService, and their assertions depend on PushManager reading these same fields.
     */
    private FinoChatOption.PushConfig config;

    /**
     * Logging out first means each test begins with no session, whatever the test before it left;
     * the options are read afterwards.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        config = ServiceFactory.getInstance().getOptions().pushConfig;
    }

    /** The pushers the chat server has for the signed-in user, as its API lists them (none when it can't be asked). */
    private JsonArray pushers(String jwt) {
        // The session token goes in the query string. An IOException, including one raised for an
        // error HTTP status, is turned into an empty array instead of failing the test.
        try (InputStreamReader in = new InputStreamReader(new URL(backend.url() + "/_matrix/client/r0/pushers?jwt=" + jwt).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pushers");
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    /**
     * The token of the current session's credentials. Callers read it while signed in and keep
     * using it for pusher polls after logout.
     */
    private static String jwt() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().authorization;
    }

    /** Alice signs in on a vivo and the app starts; gives her token once the pusher is set. */
    private String signInOnAVivo() throws Exception {
        // Set before the launch activity starts, because push setup at launch picks its strategy
        // from the manufacturer.
        ShadowBuild.setManufacturer("vivo");
        Host.signIn("alice", "alice123");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        String jwt = jwt();
        // Waits for exactly one listed pusher, so callers can safely read element 0.
        assertTrue(Host.waitFor(() -> pushers(jwt).size() == 1));
        return jwt;
    }

    @Test
    public void signingInOnAVivoRegistersItsChannelWithTheChatServerAndLogoutRemovesIt() throws Exception {
        String jwt = signInOnAVivo();
        JsonObject pusher = pushers(jwt).get(0).getAsJsonObject();
        assertEquals("vivo", pusher.getAsJsonObject("data").get("vendor").getAsString());
        assertEquals(app.getPackageName(), pusher.get("app_id").getAsString());
        // The first PushClient log line must be the initialise call that carries this package
        // name.
        assertEquals("initialize package=" + app.getPackageName(), ShadowLog.getLogsForTag("PushClient").get(0).msg);

        // The token saved before logout is still used to ask the server, which must stop listing
        // the pusher.
        FinoChatClient.getInstance().accountManager().logout();
        assertTrue(Host.waitFor(() -> pushers(jwt).size() == 0));
    }

    @Test
    public void theNewMessageSwitchRemovesThePusherAndAddsItBackAndTheStartKeepsToIt() throws Exception {
        String jwt = signInOnAVivo();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton notify = ((TextSwitchView) settings.findViewById(com.syvonix.finochat.mine.R.id.switch_button)).getSwitchButton();
        // The switch state arrives asynchronously; waiting until it shows on makes turning it off
        // a real change of state.
        assertTrue(Host.waitFor(notify::isChecked));
        notify.setChecked(false);
        assertTrue(Host.waitFor(() -> pushers(jwt).size() == 0));
        // Logs are cleared so only the relaunch is inspected: while notifications are off, launch
        // must not log initPushService.
        ShadowLog.clear();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream().noneMatch(log -> log.msg.equals("initPushService")));
        notify.setChecked(true);
        assertTrue(Host.waitFor(() -> pushers(jwt).size() == 1));
    }

    @Test
    public void withTheirCredentialsFilledInXiaomiOppoAndHuaweiRegisterTheirPushers() throws Exception {
        Host.signIn("alice", "alice123");
        String jwt = jwt();
        config.miPushAppId = "id";
        config.miPushAppKey = "key";
        config.oppoPushAppKey = "key";
        config.oppoPushAppSecret = "secret";
        // The third maker's strategy reads its app id from application meta-data, not from the
        // config, so the id is written into the shadow package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.huawei.hms.client.appid", "appid=10086");
        String[] makers = {"Xiaomi", "OPPO", "HUAWEI"};
        String[] vendors = {"xiaomi", "oppo", "huawei"};
        // Pushers accumulate across makers. After pass i, i + 1 pushers must be listed and entry i
        // must name that maker's vendor; for example, pass i = 2 waits for 3. registered is a
        // separate final copy because the lambda can't capture the loop variable.
        for (int i = 0; i < makers.length; i++) {
            ShadowBuild.setManufacturer(makers[i]);
            new PushManager().initPushService(app);
            int registered = i + 1;
            assertTrue(makers[i], Host.waitFor(() -> pushers(jwt).size() == registered));
            assertEquals(vendors[i], pushers(jwt).get(i).getAsJsonObject().getAsJsonObject("data").get("vendor").getAsString());
        }
    }

    /**
     * Simulates a click on a push notification with a receive-message broadcast of type
     * notification_clicked whose content is the room id. Idling the main looper lets the receiver
     * run before the started activity is taken.
     */
    private Intent tap(String roomId) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(roomId);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_type", "notification_clicked").putExtra("key_message", message));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappingANotificationOpensItsRoomOrWhileSignedOutTheLauncher() throws Exception {
        // While signed out, a tap opens the launcher rather than the room.
        assertEquals(LaunchActivity.class.getName(), tap("!team:um.local").getComponent().getClassName());
        Host.signIn("alice", "alice123");
        Intent room = tap("!team:um.local");
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("!team:um.local", room.getStringExtra("roomId"));
    }

    /**
     * Clears the logs, runs a fresh init and returns the second PushManager line, which the
     * assertions expect to be the getPushStrategy line naming the chosen class or null.
     */
    private String picked(String maker) {
        ShadowBuild.setManufacturer(maker);
        ShadowLog.clear();
        new PushManager().initPushService(app);
        return ShadowLog.getLogsForTag("PushManager").get(1).msg;
    }

    @Test
    public void theRomPicksTheChannelWhenItsFlagIsOnAndItsCredentialsAreThere() {
        assertEquals("getPushStrategy:VivoPushStrategy", picked("vivo"));
        assertEquals("getPushStrategy:HuaweiPushStrategy", picked("HUAWEI"));
        assertEquals("getPushStrategy:null", picked("Google"));
        // Xiaomi and OPPO need their credentials as well; the app has none of its own.
        assertEquals("getPushStrategy:null", picked("Xiaomi"));
        assertEquals("getPushStrategy:null", picked("OPPO"));
        config.miPushAppId = "id";
        config.miPushAppKey = "key";
        config.oppoPushAppKey = "key";
        config.oppoPushAppSecret = "secret";
        assertEquals("getPushStrategy:MiPushStrategy", picked("Xiaomi"));
        assertEquals("getPushStrategy:OppoPushStrategy", picked("OPPO"));

        // With all four enable flags off, no maker gets a strategy, even though the credentials
        // set above are still present.
        config.enableMiPush = config.enableVivoPush = config.enableHuaweiPush = config.enableOppoPush = false;
        for (String maker : new String[]{"Xiaomi", "vivo", "HUAWEI", "OPPO"}) {
            assertEquals(maker, "getPushStrategy:null", picked(maker));
        }
    }
}
