/*
 * Refreshes the Matrix access token of the current session when a broadcast arrives. It proceeds
 * only if a session exists, has a homeserver config and has a non-empty user id; otherwise the
 * broadcast is silently dropped. The result is observed on the main thread: success is logged, a
 * 401 shows TokenManager's token-invalid dialog, and any other code or error is logged.
 */
package com.syvonix.finochat.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.rest.model.login.RefreshTokenResponse;

import retrofit2.Response;

public final class RefreshTokenBroadcastReceiver extends BroadcastReceiver {

    @NotNull
    public static final String ACTION = "com.syvonix.refreshtokenaction";

    private static final String TAG = "RefreshTokenBroadca";

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        HomeServerConnectionConfig homeServerConfig;
        Log.d(TAG, "begin refresh work");
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (currentSession != null && (homeServerConfig = currentSession.getHomeServerConfig()) != null) {
            CharSequence userId = homeServerConfig.getCredentials().userId;
            // A null or empty user id, for example "", ends the work without sending a refresh
            // request.
            if (userId != null && userId.length() != 0) {
                TokenManager.INSTANCE.refreshToken(homeServerConfig).observeOn(AndroidSchedulers.mainThread()).subscribe((Response<RefreshTokenResponse> refreshTokenResponse) -> {
                    if (refreshTokenResponse.isSuccessful()) {
                        Log.d(TAG, "refresh success");
                    } else if (refreshTokenResponse.code() == 401) {
                        Log.e(TAG, "refresh token expired");
                        // Posting to the main looper defers the dialog until after the current
                        // callback returns, even though the callback already runs on the main
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> TokenManager.INSTANCE.showTokenInvalidDialog());
                    } else {
                        Log.e(TAG, "refresh token failed, " + refreshTokenResponse.code());
                    }
                }, (Throwable e) -> Log.e(TAG, "refresh token failed", e));
            }
        }
    }
}
