/*
 * Holds the SDK's process-wide objects. options and sessionManager stay null until init, while the
 * account, notification and push helpers exist from class load. The plug-in and UI managers come
 * from FinoChatClient, and the calls service comes from ARouter on each request.
 */
package com.syvonix.finochat.services;

import com.syvonix.finochat.sdk.AccountManager;
import com.syvonix.finochat.sdk.ChatUIManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;

/**
 * Holds the SDK-wide singletons, set up once at app start by FinoChatClient.init.
 */
public class ServiceFactory {
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    private FinoChatOption options;
    private ISessionManager sessionManager;
    private final AccountManager accountManager = new AccountManager();
    private final NotificationManager notificationManager = new NotificationManager();
    private final ThirdPartyPusher thirdPartyPusher = new ThirdPartyPusher();

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A second call replaces both references, but the helper objects keep their single instances.
     */
    public void init(FinoChatOption options, ISessionManager sessionManager) {
        this.options = options;
        this.sessionManager = sessionManager;
    }

    public FinoChatOption getOptions() {
        // Null before init. RetrofitUtil.apiHost and StaticUrls dereference it directly, so init
        // has to run first.
        return options;
    }

    public ISessionManager getSessionManager() {
        // Null before init. RetrofitUtil and ThirdPartyPusher call getCurrentSession on it without
        // a check.
        return sessionManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public ThirdPartyPusher getThirdPartyPusher() {
        return thirdPartyPusher;
    }

    public com.syvonix.finochat.sdk.IPluginManager getPluginManager() {
        return FinoChatClient.getInstance().pluginManager();
    }

    public ChatUIManager getChatUIManager() {
        return FinoChatClient.getInstance().chatUIManager();
    }

    /** The calls module's service, through the router; null when no module provides it. */
    public ICallsManager getCallsManager() {
        return com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ICallsManager.class);
    }
}
