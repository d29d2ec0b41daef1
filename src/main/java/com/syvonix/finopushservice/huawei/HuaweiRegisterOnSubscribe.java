/*
 * Completable body that HuaweiPushStrategy.onRegister runs on the io scheduler. It reads the app
 * id from the AGConnect config, fetches an HMS token for it with scope "HCM", and passes a
 * non-empty token to MyPushService.refreshedTokenToServer. It then turns push on, with
 * TurnOnPushListener logging the result, and completes the emitter. Subscribers therefore see
 * completion even when the token call throws ApiException.
 */
package com.syvonix.finopushservice.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.utils.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class HuaweiRegisterOnSubscribe implements CompletableOnSubscribe {
    final Context context;

    HuaweiRegisterOnSubscribe(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(@NotNull CompletableEmitter emitter) {
        try {
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            HmsInstanceId instanceId = HmsInstanceId.getInstance(context);
            String token = instanceId.getToken(appId, "HCM");
            Log.i("HuaweiPushStrategy", "get token:" + token);
            // A null or empty token is logged but not sent. MyPushService.onNewToken is the other
            // path that reports tokens.
            if (!TextUtils.isEmpty(token)) {
                MyPushService.refreshedTokenToServer(context, token);
            }
        } catch (ApiException e) {
            Log.e("HuaweiPushStrategy", "get token failed, " + e);
        }
        // Runs even when the token fetch failed, since only ApiException is caught above.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(TurnOnPushListener.INSTANCE);
        emitter.onComplete();
    }
}
