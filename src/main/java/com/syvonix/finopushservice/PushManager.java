/*
 * Chooses at most one device push strategy from the ROM checks and the push config in
 * ServiceFactory's options, then registers or unregisters it. getPushStrategy builds a new
 * strategy on every call and returns null when no ROM check matches, when the matching enable flag
 * is off, or when required credentials are empty. initPushService hands the shared push config to
 * onRegister. unregisterPushService calls onUnRegister, then asks the third-party pusher to remove
 * the pusher even when no strategy was found. init does nothing, so registration happens only
 * through initPushService.
 */
package com.syvonix.finopushservice;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.components.utils.Rom;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.IPushManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.huawei.HuaweiPushStrategy;
import com.syvonix.finopushservice.oppo.OppoPushStrategy;
import com.syvonix.finopushservice.vivo.VivoPushStrategy;
import com.syvonix.finopushservice.xiaomi.MiPushStrategy;

import org.jetbrains.annotations.NotNull;

public final class PushManager implements IPushManager {

    private final static String TAG = "PushManager";

    /**
     * The checks run in a fixed order: Rom.isMiui, isVivo, isEmui, isOppo, and the first match
     * decides. For example, isMiui true with enableMiPush true but miPushAppKey empty yields null,
     * and the later checks are never tried.
     */
    private PushStrategy getPushStrategy() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        //noinspection ConstantConditions
        FinoChatOption finoOptions = serviceFactory.getOptions();
        //noinspection ConstantConditions
        FinoChatOption.PushConfig pushConfig = finoOptions.pushConfig;
        PushStrategy pushStrategy;
        if (Rom.isMiui()) {
            if (pushConfig.enableMiPush) {
                // Both the app id and the key must be present. TextUtils.isEmpty counts null as
                // empty, so a missing value gives a null strategy.
                boolean hasPushAppId = !TextUtils.isEmpty(pushConfig.miPushAppId);
                boolean hasPushAppKey = !TextUtils.isEmpty(pushConfig.miPushAppKey);
                if (!hasPushAppId || !hasPushAppKey) {
                    pushStrategy = null;
                } else {
                    pushStrategy = new MiPushStrategy();
                }
            } else {
                pushStrategy = null;
            }
        } else {
            if (Rom.isVivo()) {
                if (pushConfig.enableVivoPush) {
                    // The isVivo and isEmui branches test only their enable flag; no credentials
                    // are checked here.
                    pushStrategy = new VivoPushStrategy();
                } else {
                    pushStrategy = null;
                }
            } else {
                if (Rom.isEmui()) {
                    if (pushConfig.enableHuaweiPush) {
                        pushStrategy = new HuaweiPushStrategy();
                    } else {
                        pushStrategy = null;
                    }
                } else {
                    if (Rom.isOppo()) {
                        if (pushConfig.enableOppoPush) {
                            // This branch needs both the app key and the app secret, the same way
                            // the isMiui branch needs id and key.
                            boolean hasPushAppKey = !TextUtils.isEmpty(pushConfig.oppoPushAppKey);
                            boolean hasPushAppSecret = !TextUtils.isEmpty(pushConfig.oppoPushAppSecret);
                            if (!hasPushAppKey || !hasPushAppSecret) {
                                pushStrategy = null;
                            } else {
                                pushStrategy = new OppoPushStrategy();
                            }
                        } else {
                            pushStrategy = null;
                        }
                    } else {
                        pushStrategy = null;
                    }
                }
            }
        }
        // Logs the chosen strategy's simple class name, or "null" when none applies.
        Log.d(TAG,
                "getPushStrategy:" + (pushStrategy == null ? null : pushStrategy.getClass().getSimpleName()));
        return pushStrategy;
    }

    @Override
    public void init(@NotNull Context context) {

    }

    @Override
    public void initPushService(@NotNull Context context) {
        Log.d(TAG, "initPushService");
        // The strategy is rebuilt on each call, so it reflects the options current at this moment.
        PushStrategy pushStrategy = getPushStrategy();
        if (pushStrategy != null) {
            //noinspection ConstantConditions
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            //noinspection ConstantConditions
            FinoChatOption finoOptions = serviceFactory.getOptions();
            //noinspection ConstantConditions
            FinoChatOption.PushConfig pushConfig = finoOptions.pushConfig;
            // Receives the same PushConfig object that getPushStrategy checked.
            pushStrategy.onRegister(context, pushConfig);
        }
    }

    @Override
    public void unregisterPushService(@NotNull Context context) {
        Log.d(TAG, "unregisterPushService");
        PushStrategy pushStrategy = getPushStrategy();
        if (pushStrategy != null) {
            pushStrategy.onUnRegister(context);
        }

        // This runs whether or not a strategy was found. Its outcome is only logged by
        // RemovePusherCallback.
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        //noinspection ConstantConditions
        serviceFactory.getThirdPartyPusher().removePusher(context, "", new RemovePusherCallback());
    }
}
