/*
 * Exercises AuthHelper on a Robolectric device that has a phone number and the phone-state
 * permission. Each test builds a helper from a JSON config encrypted under a key, collects its
 * callbacks' JSON answers in arrival order, and runs the main looper until enough have come. It
 * covers a successful number lookup and login, four unreadable or incomplete configs, and the
 * timeout default.
 */
package com.alverio.sso.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.alverio.sso.sdk.AuthThemeConfig;
import com.alverio.um.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Carrier one-tap sign-in through AuthHelper, from its encrypted config to the carrier's token. */
@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {
    /**
     * Sixteen UTF-8 bytes, which makes an AES-128 key.
     */
    private static final String KEY = "k3y-for-tests-16";
    private Application app;
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission and line number give the helper a phone number to read; the first test
        // expects it back masked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000001");
    }

    private static String encrypted(String json, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // ECB with PKCS5 padding, then Base64 on one line, is the form these tests hand
        // initializeSDK as its config.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private AuthHelper helper(String config, String key) {
        AuthHelper helper = new AuthHelper();
        // The key is put in place before initializeSDK receives the config.
        helper.aesKey = key;
        return helper.initializeSDK(app, config);
    }

    private String code(int answer) throws Exception {
        return answers.get(answer).getString("resultCode");
    }

    @Test
    public void aConfigEncryptedUnderItsKeyGetsTheNumberAndALoginToken() throws Exception {
        AuthHelper helper = helper(encrypted("{\"cmcc\":{\"appId\":\"300011\",\"appKey\":\"ABCDEF\"}}", KEY), KEY);
        List<String> page = new ArrayList<>();
        helper.setAuthThemeConfig(new AuthThemeConfig());
        helper.setPageInListener((resultCode, json) -> page.add(resultCode));

        helper.getPhoneInfo(answers::add);
        helper.loginAuth(answers::add);
        // Answers arrive asynchronously; waitFor runs the main looper for up to ten seconds.
        assertTrue(Host.waitFor(() -> answers.size() == 2));
        assertEquals("103000", code(0));
        // The first three and last four digits of 13800000001 stay, and the middle four are
        // starred.
        assertEquals("138****0001", answers.get(0).getString("securityphone"));
        assertEquals("103000", code(1));
        assertTrue(answers.get(1).getString("token").startsWith("STsid"));
        assertEquals("[200087]", page.toString());
    }

    @Test
    public void aConfigThatCannotBeReadReachesTheCarrierAsMissingCredentials() throws Exception {
        String config = encrypted("{\"cmcc\":{\"appId\":\"300011\",\"appKey\":\"ABCDEF\"}}", KEY);
        // Four ways the config can fail: the helper's default key, a different key, text that is
        // not Base64, and a config without appKey; each is expected to end in result code 102203.
        helper(config, new AuthHelper().aesKey).loginAuth(answers::add);
        helper(config, "another-key-0016").mobileAuth(answers::add);
        helper("not base64 at all!", KEY).getPhoneInfo(answers::add);
        helper(encrypted("{\"cmcc\":{\"appId\":\"300011\"}}", KEY), KEY).loginAuth(answers::add);
        assertTrue(Host.waitFor(() -> answers.size() == 4));
        for (int i = 0; i < 4; i++) {
            assertEquals("102203", code(i));
        }
    }

    @Test
    public void aTimeoutOfZeroOrLessMeansEightSeconds() throws Exception {
        AuthHelper helper = helper(encrypted("{\"cmcc\":{\"appId\":\"1\",\"appKey\":\"2\"}}", KEY), KEY);
        // Zero and negative timeouts become 8000, while a positive one such as 3000 is kept.
        assertEquals(8000, helper.setTimeout(0).getTimeout());
        assertEquals(3000, helper.setTimeout(3000).getTimeout());
        assertEquals(8000, helper.setTimeout(-5).getTimeout());
    }
}
