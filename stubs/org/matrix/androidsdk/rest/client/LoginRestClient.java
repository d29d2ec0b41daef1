/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.rest.callback.ApiCallback;
import org.matrix.androidsdk.rest.model.MatrixError;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.matrix.androidsdk.rest.model.login.LoginUser;
import org.matrix.androidsdk.rest.model.login.RefreshTokenParams;
import org.matrix.androidsdk.rest.model.login.RefreshTokenResponse;
import org.matrix.androidsdk.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Signs in against the chat server's login endpoints. Answers come back on the main thread, as the
 * SDK's do.
 */
public class LoginRestClient {
    private static final String TAG = "LoginRestClient";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final HomeServerConnectionConfig config;
    private final String apiPrefix;
    private static final Gson gson = new Gson();

    public LoginRestClient(HomeServerConnectionConfig config) {
        this(config, null);
    }

    public LoginRestClient(HomeServerConnectionConfig config, String apiPrefix) {
        this.config = config;
        this.apiPrefix = apiPrefix;
    }

    private String url(String path) {
        String base = config.getHomeServerUri().toString();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String prefix = apiPrefix == null ? "/" : (apiPrefix.startsWith("/") ? apiPrefix : "/" + apiPrefix);
        return base + (prefix.endsWith("/") ? prefix : prefix + "/") + path;
    }

    private Request post(String url, Object body) {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(body))).build();
    }

    public void loginKong(LoginUser user, ApiCallback<Credentials> callback, String description) {
        login(post(url("chat/login"), user), callback, description, 1);
    }

    public void loginKongWithoutRetry(LoginUser user, ApiCallback<Credentials> callback, String description) {
        login(post(url("chat/login"), user), callback, description, 0);
    }

    public void loginWithUser(String user, String password, ApiCallback<Credentials> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "m.login.password");
        body.addProperty("user", user);
        body.addProperty("password", password);
        String base = config.getHomeServerUri().toString().replaceAll("/+$", "");
        login(post(base + "/_matrix/client/r0/login", body), callback, "loginWithUser : " + user, 0);
    }

    public void loginAnonymous(String tkid, ApiCallback<Credentials> callback, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("tkid", tkid);
        login(post(url("chat/login/anonymous"), body), callback, description, 0);
    }

    private void login(Request request, ApiCallback<Credentials> callback, String description, int retries) {
        Log.d(TAG, description);
        send(request, Credentials.class, callback, retries);
    }

    /**
     * Sends a request to the chat server: the answer read as answer (nothing for Void), or the
     * server's error, comes back on the main thread. Network failures are tried again retries more
     * times; answers from the server are final.
     */
    public static <T> void send(Request request, Class<T> answer, ApiCallback<T> callback, int retries) {
        Handler main = new Handler(Looper.getMainLooper());
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries > 0) {
                    send(request, answer, callback, retries - 1);
                } else {
                    main.post(() -> callback.onNetworkError(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        T result = answer == Void.class ? null : gson.fromJson(text, answer);
                        main.post(() -> callback.onSuccess(result));
                    } else {
                        MatrixError error = gson.fromJson(text, MatrixError.class);
                        main.post(() -> callback.onMatrixError(error != null ? error
                                : new MatrixError(MatrixError.FORBIDDEN, "HTTP " + response.code())));
                    }
                } catch (RuntimeException e) {
                    main.post(() -> callback.onUnexpectedError(e));
                }
            }
        });
    }

    /**
     * Trades the refresh token for new tokens, on the calling thread. On success the credentials of
     * the config this client was made with are updated in place.
     */
    public retrofit2.Response<RefreshTokenResponse> refreshToken(RefreshTokenParams params) throws IOException {
        try (Response response = HTTP.newCall(post(url("chat/token/refresh"), params)).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                return retrofit2.Response.error(ResponseBody.create(JSON, text), response);
            }
            RefreshTokenResponse refreshed = gson.fromJson(text, RefreshTokenResponse.class);
            Credentials credentials = config.getCredentials();
            credentials.accessToken = refreshed.accessToken;
            credentials.refreshToken = refreshed.refreshToken;
            credentials.authorization = refreshed.authorization;
            credentials.expiresIn = refreshed.expiresIn;
            credentials.refreshTime = System.currentTimeMillis();
            return retrofit2.Response.success(refreshed, response);
        }
    }
}
