/*
 * Undoes Huawei push registration. It deletes the device's HMS token, then asks HMS to turn push
 * off and hands that task to the shared TurnOffPushListener. The emitter completes as soon as the
 * listener is attached, so subscribers are not told whether turnOffPush worked, and a deleteToken
 * failure never reaches them either.
 */
package com.syvonix.finopushservice.huawei;

import android.content.Context;

import com.syvonix.finochat.utils.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class HuaweiUnregisterOnSubscribe implements CompletableOnSubscribe {
    final Context context;

    HuaweiUnregisterOnSubscribe(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(@NotNull CompletableEmitter emitter) {
        try {
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            HmsInstanceId instanceId = HmsInstanceId.getInstance(context);
            // Uses the same app id and "HCM" scope that HuaweiRegisterOnSubscribe passes to
            // getToken.
            instanceId.deleteToken(appId, "HCM");
            Log.i("HuaweiPushStrategy", "deleteToken success.");
        } catch (ApiException e) {
            Log.e("HuaweiPushStrategy", "deleteToken failed." + e);
        }
        // Runs even if token deletion failed, because that exception is caught and only logged.
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(TurnOffPushListener.INSTANCE);
        emitter.onComplete();
    }
}
