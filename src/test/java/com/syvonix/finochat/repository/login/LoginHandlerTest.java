/*
 * Drives each sign-in path of LoginHandler against a local backend that Host starts before every
 * test, and checks both what the callback receives and the sessions left behind. Every login
 * reports through one shared callback that puts whatever arrives into the outcome slot: a
 * HomeServerConnectionConfig on success, a MatrixError when the server refuses, or an Exception
 * otherwise. await polls until that slot is filled, then takes and clears it, so each login must
 * be followed by one await before the next result is read. setUp logs out first, so each test
 * starts with no current session.
 */
package com.syvonix.finochat.repository.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alverio.um.Host;
import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.rest.callback.SimpleApiCallback;
import org.matrix.androidsdk.rest.model.MatrixError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** Every way LoginHandler signs in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {
    private final LoginHandler handler = new LoginHandler();
    /**
     * Holds at most one pending result; a second login finishing before await would overwrite the
     * first.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private BackendServer backend;
    private String url;

    /**
     * All three callback methods write to the same slot, so tests tell the kinds of result apart
     * by casting or instanceof on what await returns.
     */
    private final SimpleApiCallback<HomeServerConnectionConfig> callback = new SimpleApiCallback<HomeServerConnectionConfig>() {
        @Override
        public void onSuccess(HomeServerConnectionConfig config) {
            outcome.set(config);
        }

        @Override
        public void onMatrixError(MatrixError e) {
            outcome.set(e);
        }

        @Override
        public void onUnexpectedError(Exception e) {
            outcome.set(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        url = backend.url();
        // Logging out here keeps sessions from an earlier test out of the counts, such as
        // getSessions().size() being 1.
        FinoChatClient.getInstance().accountManager().logout();
    }

    private ISessionManager sessions() {
        return ServiceFactory.getInstance().getSessionManager();
    }

    private Object await() throws InterruptedException {
        // Fails the test when waitFor gives up before any callback has fired.
        assertTrue(Host.waitFor(() -> outcome.get() != null));
        // getAndSet(null) takes the result and empties the slot in one step, so the next await
        // waits for a new result.
        return outcome.getAndSet(null);
    }

    private String currentUser() {
        return sessions().getCurrentSession().getMyUserId();
    }

    @Test
    public void passwordLoginStartsOneSessionPerAccount() throws Exception {
        UserLogin bob = new UserLogin("pwd", null, "bob", "bob123");
        handler.login(RuntimeEnvironment.getApplication(), bob, url, "/api/v1/", true, callback);
        HomeServerConnectionConfig config = (HomeServerConnectionConfig) await();
        assertEquals("@bob:um.local", config.getCredentials().userId);
        assertEquals("@bob:um.local", currentUser());
        // One stored credential after the first sign-in, which the second call below must not add
        // to.
        assertEquals(1, sessions().getLoginStorage().getCredentialsList().size());

        // Signing the same account in again, with the last flag false this time, must still
        // succeed and keep a single session.
        handler.login(RuntimeEnvironment.getApplication(), bob, url, "/api/v1/", false, callback);
        assertTrue(await() instanceof HomeServerConnectionConfig);
        assertEquals(1, sessions().getSessions().size());
    }

    @Test
    public void aWrongPasswordIsAMatrixErrorAndNoSession() throws Exception {
        // A wrong password comes back as a MatrixError with errcode FORBIDDEN, and no current
        // session is created.
        handler.login(RuntimeEnvironment.getApplication(), new UserLogin("PWD", null, "bob", "nope"), url, "/api/v1/", true, callback);
        assertEquals(MatrixError.FORBIDDEN, ((MatrixError) await()).errcode);
        assertNull(sessions().getCurrentSession());
    }

    @Test
    public void smsLoginNeedsTheRightCode() throws Exception {
        // An sms login carries the phone number and code in the last two fields; a wrong code is
        // refused as a MatrixError.
        UserLogin wrong = new UserLogin("sms", null, null, null, "13800000003", "000000");
        handler.login(RuntimeEnvironment.getApplication(), wrong, url, "/api/v1/", true, callback);
        assertTrue(await() instanceof MatrixError);
        UserLogin right = new UserLogin("sms", null, null, null, "13800000003", "246810");
        // The right code for the same number signs in, and the account behind that number is
        // carol.
        handler.login(RuntimeEnvironment.getApplication(), right, url, "/api/v1/", true, callback);
        await();
        assertEquals("@carol:um.local", currentUser());
    }

    @Test
    public void tokenLoginsTakeAnIamTokenAndRefuseOthers() throws Exception {
        // A token the backend did not issue is refused by the server as a MatrixError.
        handler.login(RuntimeEnvironment.getApplication(), new UserLogin("token", "made-up"), url, "/api/v1/", true, callback);
        assertTrue(await() instanceof MatrixError);
        handler.login(RuntimeEnvironment.getApplication(), new UserLogin("ldap", "x"), url, "/api/v1/", true, callback);
        // An unknown login type fails before any server answer, through onUnexpectedError, with an
        // Exception whose message is compared.
        assertEquals("不支持的登录方式", ((Exception) await()).getMessage());
    }

    @Test
    public void plainAnonymousAndSimpleLogins() throws Exception {
        // The shorter overload takes only the context, login, URL and callback.
        handler.login(RuntimeEnvironment.getApplication(), new UserLogin("pwd", null, "carol", "carol123"), url, callback);
        await();
        assertEquals("@carol:um.local", currentUser());

        handler.loginSimple(RuntimeEnvironment.getApplication(), new UserLogin("pwd", null, "bob", "bob123"), url, "/api/v1/", true, callback);
        assertEquals("@bob:um.local", ((HomeServerConnectionConfig) await()).getCredentials().userId);
        // After carol and then bob sign in, only bob's session is left, so signing in replaces the
        // earlier account rather than adding one.
        assertEquals(1, sessions().getSessions().size());

        // An anonymous login with the token "tk42" adds a second session, whose guest user id
        // contains that token.
        handler.loginAnonymous(RuntimeEnvironment.getApplication(), url, "/api/v1/", "tk42", callback);
        await();
        assertEquals("@guest-tk42:um.local", sessions().getSessions().get(1).getMyUserId());
    }

    @Test
    public void anAccessTokenMakesASessionWithoutARequest() throws Exception {
        // The request count is taken first, to show that the call below sends nothing to the
        // backend.
        int before = backend.requests.size();
        handler.initWithAccessToken("access", "jwt", "device", "um.local", "@alice:um.local", new SimpleCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcome.set("done");
            }
        });
        // Read right after the call with no await, so the callback must have run before
        // initWithAccessToken returned.
        assertEquals("done", outcome.get());
        assertEquals("@alice:um.local", currentUser());
        assertEquals(before, backend.requests.size());
    }
}
