/*
 * Recovers from an expired token by refreshing it and retrying the request once when a response
 * comes back 401. The refresh uses the IAM token when one is stored and the Matrix session token
 * otherwise, and it blocks the calling thread until the refresh finishes. If there is no session,
 * no homeserver config or no user id, or if the refresh fails, the original 401 response is
 * returned unchanged.
 */
package com.syvonix.finochat.rest;

import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;

import retrofit2.Response;

public final class RefreshTokenInterceptor implements Interceptor {

    private static final String TAG = "RefreshTokenInterceptor";

    @Override
    @NotNull
    public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        // The request is always sent first; refreshing happens only after the server has rejected
        // it.
        okhttp3.Response response = chain.proceed(request);
        if (response.code() == 401) {
            Log.d(TAG, "token expired, refresh");
            MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            if (currentSession != null) {
                HomeServerConnectionConfig homeServerConfig = currentSession.getHomeServerConfig();
                if (homeServerConfig != null) {
                    CharSequence userId = homeServerConfig.getCredentials().userId;
                    if (userId == null || userId.length() == 0) {
                        return response;
                    } else if (IAMTokenStore.INSTANCE.getIamTokenRsp() != null) {
                        try {
                            // blockingFirst waits on whichever thread runs this call, so a call
                            // executed synchronously on the main thread would block that thread
                            // for the whole refresh.
                            Response refreshTokenResponse = TokenManager.INSTANCE.refreshIAMToken().blockingFirst();
                            if (refreshTokenResponse.isSuccessful()) {
                                Log.d(TAG, "refresh iam success");
                                // The 401 response is closed before proceeding again so its
                                // connection is released. The retry goes only to the later
                                // interceptors, so a second 401 is returned as-is without another
                                // refresh.
                                response.close();
                                return chain.proceed(request);
                            }
                            if (refreshTokenResponse.code() == 401) {
                                Log.e(TAG, "refresh iam token expired");
                                new Handler(Looper.getMainLooper()).post(() -> TokenManager.INSTANCE.showTokenInvalidDialog());
                            } else {
                                Log.e(TAG, "refresh iam token failed," + refreshTokenResponse.code());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "refresh iam error", e);
                        }
                    } else {
                        try {
                            Response refreshTokenResponse = TokenManager.INSTANCE.refreshToken(homeServerConfig).blockingFirst();
                            if (refreshTokenResponse.isSuccessful()) {
                                Log.d(TAG, "refresh success");
                                response.close();
                                return chain.proceed(request);
                            } else if (refreshTokenResponse.code() == 401) {
                                Log.e(TAG, "refresh token expired");
                                new Handler(Looper.getMainLooper()).post(() -> TokenManager.INSTANCE.showTokenInvalidDialog());
                            } else {
                                Log.e(TAG, "refresh token failed," + refreshTokenResponse.code());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "refresh error", e);
                        }
                    }
                }
            }
        }
        return response;
    }
}
