/*
 * Refreshes the IAM token when the receiver gets a broadcast, delivering the refresh result on the
 * main thread and logging it. A 401 from the refresh call is treated as an invalid session and
 * triggers TokenManager's token-invalid dialog. Other failure codes and errors are only logged.
 */
package com.syvonix.finochat.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.model.IAMTokenRsp;
import com.syvonix.finochat.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public final class RefreshIAMTokenBroadcastReceiver extends BroadcastReceiver {
    @NotNull
    public static final String ACTION = "com.syvonix.refreshiamtokenaction";
    private static final String TAG = "RefreshIAMToken";

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Log.d(TAG, "begin refresh iam work");
        // The subscription is not kept, so onReceive returns before the refresh completes and
        // nothing cancels it.
        TokenManager.INSTANCE.refreshIAMToken().observeOn(AndroidSchedulers.mainThread()).subscribe((Response<IAMTokenRsp> refreshTokenResponse) -> {
            if (refreshTokenResponse.isSuccessful()) {
                Log.d(TAG, "refresh iam success");
            } else if (refreshTokenResponse.code() == 401) {
                Log.e(TAG, "refresh iam token expired");
                new Handler(Looper.getMainLooper()).post(() -> TokenManager.INSTANCE.showTokenInvalidDialog());
            } else {
                Log.e(TAG, "refresh iam token failed, " + refreshTokenResponse.code());
            }
        }, (Throwable e) -> Log.e(TAG, "refresh iam token failed", e));
    }
}
