package com.syvonix.finochat.sdk;

import org.matrix.androidsdk.ssl.Fingerprint;

import java.util.List;

/**
 * What the app tells the SDK at start: where its servers are and how it runs.
 */
public class FinoChatOption {
    private String apiURL;
    private String apiPrefix = "/api/v1/";
    private String sdkVersion;
    private String appType;
    private AppConfig appConfig = new AppConfig();
    private final Settings settings = new Settings();
    private List<Fingerprint> allowedFingerprints;
    private boolean pin;
    /** Which vendor push channels may be used, and their credentials. */
    public PushConfig pushConfig = new PushConfig();
    private final Swan swan = new Swan();

    public static class Settings {
        /** An asset holding the server's certificate, trusted in place of the system's. */
        public String sslCertName;
    }

    public static class PushConfig {
        public boolean enableMiPush, enableVivoPush, enableHuaweiPush, enableOppoPush;
        public String miPushAppId, miPushAppKey, oppoPushAppKey, oppoPushAppSecret;
    }

    /** The staff-service settings: how customers are dispatched, and the mini-apps shared by scene. */
    public static class Swan {
        public String dispatchMode = "";
        public final java.util.Map<String, ShareApplet> shareAppletParams = new java.util.LinkedHashMap<>();
    }

    /** A mini-app page shared to WeChat for one scene (shareType, e.g. "SWAN_IM"). */
    public static class ShareApplet {
        public String shareType, title, path, miniProgramId, description;
        public int type;

        public ShareApplet params() {
            return this;
        }
    }

    public Swan getSwan() {
        return swan;
    }

    public String getApiURL() {
        return apiURL;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    /** The API address without a trailing "/". */
    public String getApiURLTrimmed() {
        return apiURL != null && apiURL.endsWith("/") ? apiURL.substring(0, apiURL.length() - 1) : apiURL;
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    public void setApiPrefix(String apiPrefix) {
        this.apiPrefix = apiPrefix;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public Settings getSettings() {
        return settings;
    }

    public List<Fingerprint> getAllowedFingerprints() {
        return allowedFingerprints;
    }

    public boolean isPin() {
        return pin;
    }
}
