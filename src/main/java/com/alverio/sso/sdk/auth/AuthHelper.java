/*
 * Decrypts a Base64 config to read an appId and appKey, builds an AuthHelper2 from them, and then
 * forwards each login, theme, timeout and cache call to it. initializeSDK must run first, because
 * every other instance method except getVersion uses cmccAuth, which is null until then. Setters
 * return this so calls can be chained on the one shared instance.
 */
package com.alverio.sso.sdk.auth;

import android.content.Context;

import com.alverio.sso.sdk.AuthThemeConfig;

import auth.AuthHelper2;
import util.AesCipher;
import lib.sso.core.util.Base64Utils;
import util.JsonUtils2;

import org.json.JSONObject;

public class AuthHelper {

    public static final String TAG = "AuthHelper";

    /**
     * Created when the class loads; getInstance hands out this same object to every caller.
     */
    public static AuthHelper instance = new AuthHelper();

    public String aesKey = "YOUR_AES_KEY_HERE";

    /**
     * Set only by initializeSDK, so it stays null until that method has run.
     */
    public AuthHelper2 cmccAuth;

    public static AuthHelper getInstance() {
        return instance;
    }

    public AuthHelper initializeSDK(final Context context, final String sdkConfig) {
        //使用默认的 AES 密钥解密
        byte[] encrypted = Base64Utils.decode(sdkConfig);
        // sdkConfig must be Base64 text of AES-encrypted JSON, decrypted with the bytes of aesKey
        // (16, 24 or 32 of them). Both string conversions use the platform default charset. A
        // config that can't be decrypted reads as empty.
        byte[] plain = AesCipher.decryptAes(encrypted, aesKey.getBytes());
        JSONObject jsonParam = JsonUtils2.parseJson(new String(plain != null ? plain : new byte[0]));
        // Falling back to an empty object and empty strings means a config without these entries
        // still builds an AuthHelper2, just with empty credentials.
        JSONObject cmccConfig = JsonUtils2.getJsonObjectOrDefault(jsonParam, "cmcc", new JSONObject());
        String appId = JsonUtils2.getStringOrDefault(cmccConfig, "appId", "");
        String appKey = JsonUtils2.getStringOrDefault(cmccConfig, "appKey", "");
        // Replaces any earlier AuthHelper2, so theme, debug mode and timeout set before a repeat
        // initializeSDK call must be applied again.
        cmccAuth = new AuthHelper2(context, appId, appKey);
        return this;
    }

    /**
     * 设置授权页面主题
     */
    public AuthHelper setAuthThemeConfig(AuthThemeConfig authThemeConfig) {
        cmccAuth.applyThemeConfig(authThemeConfig);
        return this;
    }

    /**
     * 设置调试模式
     */
    public AuthHelper setDebugMode(boolean debugMode) {
        cmccAuth.setDebugMode(debugMode);
        return this;
    }

    /**
     * 预取号
     */
    public void getPhoneInfo(TokenListener listener) {
        cmccAuth.getPhoneInfo(listener);
    }

    /**
     * 取号
     */
    public void mobileAuth(TokenListener listener) {
        cmccAuth.mobileAuth(listener);
    }

    /**
     * 一键登录授权
     */
    public void loginAuth(TokenListener listener) {
        cmccAuth.loginAuth(listener);
    }

    /**
     * 关闭授权页面
     */
    public void closeAuthActivity() {
        cmccAuth.quitAuthActivity();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cmccAuth.clearScrip();
    }

    /**
     * 设置超时时间
     */
    public AuthHelper setTimeout(long timeout) {
        cmccAuth.setTimeout(timeout);
        return this;
    }

    /**
     * 获取超时时间
     */
    public long getTimeout() {
        return cmccAuth.getTimeout();
    }

    /**
     * 获取网络信息
     */
    public JSONObject getNetworkInfo(Context context) {
        return cmccAuth.getNetworkType(context);
    }

    public void setPageInListener(LoginPageInListener listener) {
        cmccAuth.setPageInListener(listener);
    }

    public String getVersion() {
        // Fixed text rather than a value read from AuthHelper2.
        return "1.0.0";
    }
}
