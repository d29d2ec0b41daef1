/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Gives this install a push token for an app id, and deletes it; reports what it was asked to the
 * log (tag "HmsInstanceId"). Without an app id it fails as HMS does, with an ApiException.
 */
public class HmsInstanceId {
    private static final String TAG = "HmsInstanceId";
    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        Log.i(TAG, "getToken appId=" + appId + " scope=" + scope);
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907135000, "app id is missing");
        }
        String token = prefs.getString(appId + "/" + scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(appId + "/" + scope, token).apply();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        Log.i(TAG, "deleteToken appId=" + appId + " scope=" + scope);
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907135000, "app id is missing");
        }
        prefs.edit().remove(appId + "/" + scope).apply();
    }
}
