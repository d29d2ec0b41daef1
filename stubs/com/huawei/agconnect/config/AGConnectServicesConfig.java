/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.agconnect.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's AppGallery Connect settings. Only "client/app_id" is known here: it is read from the
 * manifest meta-data com.huawei.hms.client.appid ("appid=<id>"); null when the app has none.
 */
public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            meta = null;
        }
        String appId = meta != null ? meta.getString("com.huawei.hms.client.appid") : null;
        if (!"client/app_id".equals(path) || appId == null) {
            return null;
        }
        return appId.startsWith("appid=") ? appId.substring("appid=".length()) : appId;
    }
}
