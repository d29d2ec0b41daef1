/*
 * Reads the push settings from resources into a new config on each call: four channel switches as
 * booleans and four credential strings, returned for App to place on the SDK options.
 */
package com.alverio.um.modules.push;

import android.content.Context;
import android.content.res.Resources;

import com.alverio.um.R;
import com.syvonix.finochat.sdk.FinoChatOption;

/**
 * The app's push channel settings (res/values/push_config.xml): which vendor channels may be used
 * and the credentials each vendor gave the app.
 */
public final class PushSettings {
    private PushSettings() {
    }

    public static FinoChatOption.PushConfig read(Context context) {
        Resources res = context.getResources();
        FinoChatOption.PushConfig config = new FinoChatOption.PushConfig();
        config.enableMiPush = res.getBoolean(R.bool.push_enable_mi);
        config.enableVivoPush = res.getBoolean(R.bool.push_enable_vivo);
        config.enableHuaweiPush = res.getBoolean(R.bool.push_enable_huawei);
        config.enableOppoPush = res.getBoolean(R.bool.push_enable_oppo);
        // Credentials are read for only two of the four channels, the first and last switched
        // above. Each value is taken as the resource holds it, so an empty string stays empty.
        config.miPushAppId = res.getString(R.string.push_mi_app_id);
        config.miPushAppKey = res.getString(R.string.push_mi_app_key);
        config.oppoPushAppKey = res.getString(R.string.push_oppo_app_key);
        config.oppoPushAppSecret = res.getString(R.string.push_oppo_app_secret);
        return config;
    }
}
