/*
 * Runs the app's login flows and registers a Matrix session for the result. The login methods
 * build or take a HomeServerConnectionConfig, send credentials through LoginRestClient and wrap
 * the caller's callback so errors pass straight through. On success, onLoginSucceed adds an
 * MXSession to the session manager unless one already exists for the same user and home server.
 * initWithAccessToken does the same registration from caller-supplied credentials without any
 * request, while loginSimple only attaches credentials to the config and registers nothing.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.repository.login.interfaces.ILoginHandler;
import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.AppUtils;

import java.util.List;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.rest.callback.SimpleApiCallback;
import org.matrix.androidsdk.rest.client.LoginRestClient;
import org.matrix.androidsdk.rest.model.MatrixError;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.matrix.androidsdk.rest.model.login.LoginUser;

public class LoginHandler implements ILoginHandler {

    /**
     * Identity server URI used by every config this class builds.
     */
    private static final String IDENTITY_SERVER_URL = "https://vector.im";

    /**
     * Shared success path of the login flows that register sessions; it ends in one callback, an
     * M_FORBIDDEN error when the user id is missing or onSuccess with hsConfig.
     */
    private void onLoginSucceed(final Context context, final Credentials credentials, final HomeServerConnectionConfig hsConfig, final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        String userId = credentials.userId;
        String homeServer = credentials.homeServer;
        if (TextUtils.isEmpty(userId)) {
            callback.onMatrixError(new MatrixError("M_FORBIDDEN", "userId is empty"));
            return;
        }
        // The loop has no early exit; OR-ing each comparison makes sessionExists true if any
        // stored session matches. Example: stored sessions for users a and b on server h and a
        // login for a on h give true, so no second session is made. TextUtils.equals also counts
        // two nulls as equal.
        boolean sessionExists = false;
        List<MXSession> storedSession = ServiceFactory.getInstance().getSessionManager().getSessions();
        for (MXSession session : storedSession) {
            Credentials tempCredentials = session.getCredentials();
            boolean isSameAccount = TextUtils.equals(userId, tempCredentials.userId)
                    && TextUtils.equals(homeServer, tempCredentials.homeServer);
            sessionExists |= isSameAccount;
        }
        // a new session is only created when none exists for this account yet
        if (!sessionExists) {
            // Credentials are put on the config only in this branch, so when a session already
            // exists the callback receives a config without this login's credentials.
            hsConfig.setCredentials(credentials);

            MXSession session = ServiceFactory.getInstance().getSessionManager().createSession(hsConfig);
            ServiceFactory.getInstance().getSessionManager().addSession(session);
        }
        callback.onSuccess(hsConfig);
    }

    /**
     * Create the home server connection config to the passed url
     * @param hsUrl the HomeServer URL
     * @return the home server connection config
     */
    public HomeServerConnectionConfig getHomeServerConfig(String hsUrl) {
        Uri uri = Uri.parse(hsUrl);
        Uri identityServerUri = Uri.parse(IDENTITY_SERVER_URL);
        // The null argument is the credentials slot, filled after a successful login; fingerprints
        // and the pinning flag come from the global FinoChatClient options.
        return new HomeServerConnectionConfig(
                uri,
                identityServerUri,
                null,
                FinoChatClient.mOptions.getAllowedFingerprints(),
                FinoChatClient.mOptions.isPin());
    }

    @Override
    public void initWithAccessToken(final String accessToken, final String authorization, final String deviceId, final String homeServer, final String userId, final FinoCallBack callback) {
        // Builds credentials from the caller's values without contacting the server; the home
        // server URL comes from the shared options, not from an argument.
        final Credentials credentials = new Credentials();
        credentials.userId = userId;
        credentials.accessToken = accessToken;
        credentials.deviceId = deviceId;
        credentials.homeServer = homeServer;
        credentials.authorization = authorization;
        final String hsUrl = ServiceFactory.getInstance().getOptions().getApiURL();
        final HomeServerConnectionConfig hsConfig = getHomeServerConfig(hsUrl);

        // Same duplicate check as onLoginSucceed; an existing session for this user and server is
        // kept, and the new access token is not applied to it.
        boolean sessionExists = false;
        List<MXSession> storedSession = ServiceFactory.getInstance().getSessionManager().getSessions();
        for (MXSession session : storedSession) {
            Credentials tempCredentials = session.getCredentials();
            boolean isSameAccount = TextUtils.equals(userId, tempCredentials.userId)
                    && TextUtils.equals(homeServer, tempCredentials.homeServer);
            sessionExists |= isSameAccount;
        }
        if (!sessionExists) {
            hsConfig.setCredentials(credentials);

            MXSession session = ServiceFactory.getInstance().getSessionManager().createSession(hsConfig);
            ServiceFactory.getInstance().getSessionManager().addSession(session);
        }
        // Success carries no value here, unlike the login flows that return the config.
        callback.onSuccess(null);
    }

    @Override
    public void login(Context context, UserLogin userLogin, String url, String apiPrefix, boolean retry, SimpleApiCallback<HomeServerConnectionConfig> callback) {
        HomeServerConnectionConfig config = getHomeServerConfig(url);
        // Only success is intercepted, to register the session; all three error kinds go to the
        // caller unchanged.
        SimpleApiCallback<Credentials> loginCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, config, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        // Each request carries the androidId helper's value as device id and the device's display
        // name.
        String uuid = ContextKt.androidId(ServiceFactory.getInstance().getSessionManager().getContext());
        String userName = AppUtils.getDeviceDisplayName();

        LoginUser loginUser;
        String description;
        // The login type picks the request shape: "pwd" sends user id and password, "sms" sends
        // mobile number, verification code and token, and "token" or "iam_token" send only the
        // token. "pwd", "sms" and "token" match ignoring case, "iam_token" only exactly.
        if (userLogin.getLoginType().equalsIgnoreCase("pwd")) {
            loginUser = new LoginUser(userLogin.getUserId(), userLogin.getPassword(), null, "pwd",
                    "Android", userLogin.getAppType(), userLogin.getAccountType());
            loginUser.deviceId = uuid;
            loginUser.displayName = userName;
            loginUser.organization = userLogin.getOrganization();
            loginUser.mid = userLogin.getMid();
            // description is handed to the REST client with the request, one label per login type.
            description = "loginWithUserId : " + loginUser.userId;
        } else if (userLogin.getLoginType().equalsIgnoreCase("sms")) {
            loginUser = new LoginUser("", "", userLogin.getMobile(), userLogin.getVerification(), userLogin.getToken(),
                    userLogin.getLoginType(), "Android", userLogin.getAppType(), userLogin.getAccountType());
            loginUser.deviceId = uuid;
            loginUser.displayName = userName;
            loginUser.organization = userLogin.getOrganization();
            loginUser.account_type = userLogin.getAccountType();
            description = "loginWithSms : " + userLogin.getToken();
        } else if (userLogin.getLoginType().equalsIgnoreCase("token")
                || userLogin.getLoginType().equals("iam_token")) {
            loginUser = new LoginUser("", "", userLogin.getToken(), userLogin.getLoginType(), "Android", userLogin.getAppType(), userLogin.getAccountType());
            loginUser.deviceId = uuid;
            loginUser.displayName = userName;
            description = "loginWithUserToken";
        } else {
            // Any other type fails through onUnexpectedError before a request is sent.
            callback.onUnexpectedError(new Exception("不支持的登录方式"));
            return;
        }

        // retry only chooses between loginKong and loginKongWithoutRetry; client setup and request
        // are the same.
        if (retry) {
            new LoginRestClient(config, apiPrefix).loginKong(loginUser, loginCallback, description);
        } else {
            new LoginRestClient(config, apiPrefix).loginKongWithoutRetry(loginUser, loginCallback, description);
        }

    }

    @Override
    public void login(Context context, UserLogin userLogin, String url, final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        HomeServerConnectionConfig config = getHomeServerConfig(url);
        // Delegates once the config is built, so both overloads share the session registration of
        // onLoginSucceed.
        login(context, userLogin, config, callback);
    }

    @Override
    public void login(Context context, UserLogin userLogin, final HomeServerConnectionConfig config, final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        SimpleApiCallback<Credentials> loginCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, config, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };

        // This path uses the plain user-and-password login and ignores the login type,
        // organization and device fields of userLogin.
        new LoginRestClient(config).loginWithUser(userLogin.getUserId(), userLogin.getPassword(), loginCallback);
    }


    @Override
    public void loginAnonymous(Context context, String url, String apiPrefix, String tkid, SimpleApiCallback<HomeServerConnectionConfig> callback) {
        HomeServerConnectionConfig config = getHomeServerConfig(url);
        SimpleApiCallback<Credentials> loginCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, config, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        LoginRestClient client = new LoginRestClient(config, apiPrefix);
        // Logs in with tkid alone through the prefixed REST client; success registers the session
        // as the other login flows do.
        client.loginAnonymous(tkid, loginCallback, "loginAnonymous:" + tkid);
    }

    @Override
    public void loginSimple(Context context, UserLogin user, String url, String apiPrefix, boolean retry, SimpleApiCallback<HomeServerConnectionConfig> callback) {
        HomeServerConnectionConfig config = getHomeServerConfig(url);
        SimpleApiCallback<Credentials> loginCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                // Unlike the other flows, success only attaches the credentials to the config; no
                // stored-session check happens and no MXSession is created or added.
                config.setCredentials(credentials);
                callback.onSuccess(config);

            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };

        String uuid = ContextKt.androidId(ServiceFactory.getInstance().getSessionManager().getContext());
        String userName = AppUtils.getDeviceDisplayName();

        // Always a password request, whatever the login type of user; mid is not set here, unlike
        // the "pwd" branch of login.
        LoginUser loginUser = new LoginUser(user.getUserId(), user.getPassword(), null, "pwd",
                "Android", user.getAppType(), user.getAccountType());
        loginUser.deviceId = uuid;
        loginUser.displayName = userName;
        loginUser.organization = user.getOrganization();
        LoginRestClient client = new LoginRestClient(config, apiPrefix);
        if (retry) {
            client.loginKong(loginUser, loginCallback, "loginWithUserId : " + loginUser.userId);
        } else {
            client.loginKongWithoutRetry(loginUser, loginCallback, "loginWithUserId : " + loginUser.userId);
        }
    }

}
