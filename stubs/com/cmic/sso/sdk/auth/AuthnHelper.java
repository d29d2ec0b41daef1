/* Stand-in for the carrier (China Mobile) one-tap sign-in SDK (a vendor jar no registry serves): the members this app calls. */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The carrier's sign-in service as the app sees it, not rebuilt: it reports what it was asked to
 * the log (tag "AuthnHelper") and answers from the device: the number the carrier has for its SIM
 * (the line number) over a cellular data network. Result codes: 103000 success, 102203 app id or
 * key missing, 102103 no cellular data, 200010 no number known. The login page is not drawn: it is
 * taken as shown and its sign-in button as pressed.
 */
public class AuthnHelper {
    private static final String TAG = "AuthnHelper";
    private static AuthnHelper instance;
    private static boolean debugMode;

    private final Context context;
    private long overTime = 8000;
    private AuthThemeConfig themeConfig;
    private LoginPageInListener pageInListener;
    private String prefetchedNumber;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    public long getOverTime() {
        return overTime;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        themeConfig = config;
        Log.i(TAG, "setAuthThemeConfig " + config.getSettings());
    }

    public void setPageInListener(LoginPageInListener listener) {
        pageInListener = listener;
    }

    /** {"operatortype": 1 China Mobile, 2 Unicom, 3 Telecom, 0 other; "networktype": 0 none, 1 data, 2 wifi}. */
    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatortype", operator());
            result.put("networktype", network());
        } catch (JSONException ignored) {
        }
        return result;
    }

    public void delScrip() {
        Log.i(TAG, "delScrip");
        prefetchedNumber = null;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        Log.i(TAG, "getPhoneInfo appId=" + appId);
        JSONObject result = check(appId, appKey);
        if (result == null) {
            prefetchedNumber = number();
            result = code("103000", "true");
            put(result, "securityphone", prefetchedNumber.substring(0, 3) + "****" + prefetchedNumber.substring(prefetchedNumber.length() - 4));
        }
        answer(listener, result);
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        Log.i(TAG, "mobileAuth appId=" + appId);
        JSONObject result = check(appId, appKey);
        answer(listener, result != null ? result : token("4"));
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        Log.i(TAG, "loginAuth appId=" + appId + (debugMode ? " theme=" + (themeConfig != null ? themeConfig.getSettings() : null) : ""));
        JSONObject result = check(appId, appKey);
        if (result != null) {
            answer(listener, result);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pageInListener != null) {
                pageInListener.onLoginPageInComplete("200087", code("200087", "page shown"));
            }
            LoginClickListener click = themeConfig != null ? themeConfig.getLoginClickListener() : null;
            if (click != null) {
                click.onLoginClickStart(context, new JSONObject());
            }
            JSONObject token = token("3");
            listener.onGetTokenComplete(0, token);
            if (click != null) {
                click.onLoginClickComplete(context, token);
            }
        });
    }

    /**
     * This only logs; the SDK closes its sign-in page here.
     */
    public void quitAuthActivity() {
        Log.i(TAG, "quitAuthActivity");
    }

    private JSONObject check(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return code("102203", "appId or appKey missing");
        }
        if (network() != 1) {
            return code("102103", "no cellular data");
        }
        if (TextUtils.isEmpty(number())) {
            return code("200010", "no number known for this SIM");
        }
        return null;
    }

    private JSONObject token(String authType) {
        JSONObject result = code("103000", "true");
        put(result, "authType", authType);
        put(result, "token", "STsid" + UUID.randomUUID().toString().replace("-", ""));
        return result;
    }

    private static JSONObject code(String resultCode, String desc) {
        JSONObject result = new JSONObject();
        put(result, "resultCode", resultCode);
        put(result, "desc", desc);
        return result;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private void answer(TokenListener listener, JSONObject result) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(0, result));
    }

    private String number() {
        try {
            String number = context.getSystemService(TelephonyManager.class).getLine1Number();
            return number != null && number.length() >= 7 ? number : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private int operator() {
        String sim = String.valueOf(context.getSystemService(TelephonyManager.class).getSimOperator());
        if (sim.matches("4600[0278]")) {
            return 1;
        } else if (sim.matches("4600[169]")) {
            return 2;
        } else if (sim.matches("4600[35]|46011")) {
            return 3;
        }
        return 0;
    }

    private int network() {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }
}
