/*
 * Wraps one SDK AuthnHelper, got from the application context, and keeps appId and appKey so that
 * every token request sends them without callers passing them again. The setter methods return
 * this so calls can be chained, and applyThemeConfig copies the app-side theme object field by
 * field into the SDK's own builder before installing it. Each request method wraps the caller's
 * listener in an SDK listener that drops the SDK's int result code and forwards only the result
 * JSON. Null listeners are accepted everywhere, and the adapters then skip the callback.
 */
package auth;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.alverio.sso.sdk.AuthThemeConfig;
import com.alverio.sso.sdk.auth.BackPressedListener;
import com.alverio.sso.sdk.auth.LoginClickListener;
import com.alverio.sso.sdk.auth.LoginPageInListener;
import com.alverio.sso.sdk.auth.TokenListener;

import org.json.JSONObject;

public class AuthHelper2 {
    public AuthnHelper authnHelper;
    public String appId;
    public String appKey;

    /**
     * The SDK helper is fetched with the application context rather than the given context, so
     * this object does not keep the caller's Activity reachable.
     */
    public AuthHelper2(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }

    public AuthHelper2 setTimeout(long timeout) {
        // A zero or negative timeout falls back to 8000, so setTimeout(0) stores 8000 and
        // setTimeout(5000) stores 5000, in whatever unit the SDK uses.
        authnHelper.setOverTime(timeout <= 0 ? 8000 : timeout);
        return this;
    }

    public AuthHelper2 applyThemeConfig(AuthThemeConfig config) {
        // Both listeners are read once into final locals so the anonymous SDK adapters below can
        // capture them; either may be null.
        final BackPressedListener backPressedListener = config.getBackPressedListener();
        final LoginClickListener loginClickListener = config.getLoginClickListener();
        com.cmic.sso.sdk.AuthThemeConfig.Builder builder = new com.cmic.sso.sdk.AuthThemeConfig.Builder();
        builder.setStatusBar(config.getStatusBarColor(), config.isLightColor())
                .setClauseLayoutResID(config.getClauseLayoutResID())
                .setNavTextSize(config.getNavTextSize())//标题栏字体大小
                .setNavTextColor(config.getNavTextColor())//标题栏字体颜色
                .setNumberSize(config.getNumberSize())          //号码栏字体大小
                .setNumberColor(config.getNumberColor())        //号码栏字体颜色
                .setNumberOffsetX(config.getNumberOffsetX())
                .setNumFieldOffsetY(config.getNumFieldOffsetY())
                .setLogBtnText(config.getLogBtnText(), config.getLogBtnTextColor(), config.getLogBtnTextSize())
                .setLogBtnImgPath(config.getLogBtnBackgroundPath())          //登录按钮背景图片
                .setLogBtn(config.getLogBtnWidth(), config.getLogBtnHeight())//登录按钮宽高
                .setLogBtnMargin(config.getLogBtnMarginLeft(), config.getLogBtnMarginRight())  //登录按钮偏移
                .setLogBtnOffsetY(config.getLogBtnOffsetY())    //登录按钮纵向偏移
                .setBackPressedListener(new com.cmic.sso.sdk.auth.BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // Back presses reach the caller only when a listener was configured;
                        // otherwise the event is dropped here.
                        if (backPressedListener != null) {
                            backPressedListener.onBackPressed();
                        }
                    }
                })
                .setLogBtnClickListener(new com.cmic.sso.sdk.auth.LoginClickListener() {
                    @Override
                    public void onLoginClickComplete(Context context, JSONObject result) {
                        // Both login-click callbacks forward unchanged, with the same null check
                        // as the back-press adapter.
                        if (loginClickListener != null) {
                            loginClickListener.onLoginClickComplete(context, result);
                        }
                    }

                    @Override
                    public void onLoginClickStart(Context context, JSONObject result) {
                        if (loginClickListener != null) {
                            loginClickListener.onLoginClickStart(context, result);
                        }
                    }
                })
                .setCheckedImgPath(config.getCheckedImgPath())//选中框图片
                .setCheckBoxImgPath(config.getCheckedImgPath(), config.getUncheckedImgPath(), config.getCheckedImgWidth(), config.getCheckedImgHeight())                              //选中/未选中图片,图片大小
                .setPrivacyState(config.isPrivacyState())//协议框默认状态
                .setPrivacyAlignment(config.getPrivacy(), config.getClauseName(), config.getClauseUrl(), config.getClauseName2(), config.getClauseUrl2())//隐私栏字符描述
                .setPrivacyText(config.getPrivacyTextSize(), config.getClauseBaseColor(), config.getClauseColor(), config.isPrivacyTextGravityCenter())   //隐私描述字体大小、普通字体颜色、协议名称颜色
                .setClauseColor(config.getClauseBaseColor(), config.getClauseColor())//协议栏原生协议字体颜色+运营商协议名称颜色
                .setPrivacyMargin(config.getPrivacyMarginLeft(), config.getPrivacyMarginRight())               //隐私描述栏偏移
                .setPrivacyOffsetY(config.getPrivacyOffsetY())                                         //隐私描述栏纵向偏移
                .setAuthPageActIn(config.getAuthPageActIn(), config.getActivityOut())             //进入授权页面动画
                .setAuthPageActOut(config.getAuthPageActOut(), config.getActivityIn())            //退出授权页面动画
                .setAuthPageWindowMode(config.getWindowWidth(), config.getWindowHeight())//授权页窗口模式
                .setAuthPageWindowOffset(config.getWindowX(), config.getWindowY())//授权页窗口偏移
                .setWindowBottom(config.getWindowBottom())
                .setThemeId(config.getThemeId());                                                                                           //授权页设置主题样式

        // Bottom-based offsets are set only when positive, so a value of 0 or less leaves the
        // builder's default; for example getLogBtnOffsetY_B() of 0 skips setLogBtnOffsetY_B.
        if (config.getNumFieldOffsetY_B() > 0)
            builder.setNumFieldOffsetY_B(config.getNumFieldOffsetY_B());
        if (config.getLogBtnOffsetY_B() > 0)
            builder.setLogBtnOffsetY_B(config.getLogBtnOffsetY_B());
        if (config.getPrivacyOffsetY_B() > 0)
            builder.setPrivacyOffsetY_B(config.getPrivacyOffsetY_B());

        // A layout id of -1 means no XML layout was given, so the custom View from getContentView
        // is used instead; any other id is used as the layout resource.
        if (-1 == config.getLayoutResID()) {
            builder.setAuthContentView(config.getContentView());                                                                        //授权页设置自定义view
        } else {
            builder.setAuthLayoutResID(config.getLayoutResID());                                                                        //授权页设置自定义xml
        }
        // A later call to this method replaces the installed theme with a freshly built one.
        authnHelper.setAuthThemeConfig(builder.build());
        return this;
    }

    public AuthHelper2 setDebugMode(boolean debugMode) {
        // The debug flag is set through a static SDK method, so it is not tied to this instance.
        AuthnHelper.setDebugMode(debugMode);
        return this;
    }

    public JSONObject getNetworkType(Context context) {
        return authnHelper.getNetworkType(context);
    }

    public void clearScrip() {
        authnHelper.delScrip();
    }


    public void setPageInListener(final LoginPageInListener pageInListener) {
        //授权页拉起监听
        authnHelper.setPageInListener(new com.cmic.sso.sdk.auth.LoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String result, JSONObject jsonObject) {
                // The page-in result string and JSON pass through unchanged when a listener is
                // set.
                if (pageInListener != null) pageInListener.onLoginPageInComplete(result, jsonObject);
            }
        });
    }

    public void getPhoneInfo(final TokenListener tokenListener) {
        authnHelper.getPhoneInfo(appId, appKey, new com.cmic.sso.sdk.auth.TokenListener() {
            @Override
            public void onGetTokenComplete(int rCode, JSONObject result) {
                // The rCode argument is discarded; callers only see the result JSON.
                if (tokenListener != null) tokenListener.onGetTokenComplete(result);
            }
        });
    }


    public void quitAuthActivity() {
        authnHelper.quitAuthActivity();
    }

    public void loginAuth(final TokenListener tokenListener) {
        authnHelper.loginAuth(appId, appKey, new com.cmic.sso.sdk.auth.TokenListener() {
            @Override
            public void onGetTokenComplete(int rCode, JSONObject result) {
                // Same adapter pattern as getPhoneInfo: rCode is dropped and a null listener is
                // ignored.
                if (tokenListener != null) tokenListener.onGetTokenComplete(result);
            }
        });
    }

    public long getTimeout() {
        // Reads back the value held by the SDK, which is 8000 after setTimeout was given zero or a
        // negative number.
        return authnHelper.getOverTime();
    }

    public void mobileAuth(final TokenListener tokenListener) {
        authnHelper.mobileAuth(appId, appKey, new com.cmic.sso.sdk.auth.TokenListener() {
            @Override
            public void onGetTokenComplete(int rCode, JSONObject result) {
                // Same adapter pattern again, forwarding only the result JSON when a listener
                // exists.
                if (tokenListener != null) tokenListener.onGetTokenComplete(result);
            }
        });
    }

}
