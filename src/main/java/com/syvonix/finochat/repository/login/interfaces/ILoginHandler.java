/*
 * Declares the entry points for signing in to the chat server. Every one but initWithAccessToken
 * takes a Context and hands its outcome, a HomeServerConnectionConfig, to a SimpleApiCallback.
 */
package com.syvonix.finochat.repository.login.interfaces;

import android.content.Context;

import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.sdk.FinoCallBack;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.rest.callback.SimpleApiCallback;

/**
 * The ways of signing in to the chat server.
 */
public interface ILoginHandler {
    /**
     * Unlike the other methods it takes no UserLogin: the access token, authorization, device id,
     * home server and user id come in directly, with a FinoCallBack for the result.
     */
    void initWithAccessToken(String accessToken, String authorization, String deviceId, String homeServer, String userId, FinoCallBack callback);

    void login(Context context, UserLogin userLogin, String url, String apiPrefix, boolean retry, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void login(Context context, UserLogin userLogin, String url, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void login(Context context, UserLogin userLogin, HomeServerConnectionConfig config, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void loginAnonymous(Context context, String url, String apiPrefix, String tkid, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void loginSimple(Context context, UserLogin user, String url, String apiPrefix, boolean retry, SimpleApiCallback<HomeServerConnectionConfig> callback);
}
