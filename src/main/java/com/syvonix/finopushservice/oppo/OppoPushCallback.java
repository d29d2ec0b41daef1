/*
 * Receives the results of OPPO push registration and unregistration, and when registration
 * succeeds it hands the returned register ID to the chat service's third-party pusher under the
 * name "oppo". OppoPushStrategy creates one instance for each register call and passes it to the
 * OPPO PushManager. The class keeps only the Context it was built with, which is later passed to
 * addPusher.
 */
package com.syvonix.finopushservice.oppo;

import android.content.Context;

import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.heytap.mcssdk.callback.PushAdapter;

import org.jetbrains.annotations.NotNull;

public final class OppoPushCallback extends PushAdapter {
    @NotNull
    private final Context context;
    private static final String TAG = "OppoPushCallback";

    public OppoPushCallback(@NotNull Context context) {
        this.context = context;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @Override
    public void onRegister(int responseCode, @NotNull String registerId) {
        // A response code of 0 counts as success. Any other code is only logged, with registerId
        // logged as the message text, and nothing is sent to the pusher.
        if (responseCode == 0) {
            Log.d(TAG, "注册成功", "registerId:" + registerId);
            ServiceFactory instance = ServiceFactory.getInstance();
            // The ID is registered asynchronously. Both outcomes are only logged, and nothing is
            // retried after an error.
            instance.getThirdPartyPusher().addPusher(context, registerId, "oppo", new SimpleCallBack<Void>() {
                @Override
                public void onSuccess(@NotNull Void result) {
                    Log.d(TAG, "add pusher success");
                }

                @Override
                public void onError(int code, @NotNull String error) {
                    Log.e(TAG, "add pusher error,code:" + code + " error:" + error);
                }
            });
        } else {
            Log.e(TAG, "注册失败", "code=" + responseCode + ",msg=" + registerId);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        // Only the outcome is logged here, with code 0 counting as success, as in onRegister.
        if (responseCode == 0) {
            Log.d(TAG, "注销成功", "code=" + responseCode);
        } else {
            Log.e(TAG, "注销失败", "code=" + responseCode);
        }
    }
}
