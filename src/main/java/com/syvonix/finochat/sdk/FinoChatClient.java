package com.syvonix.finochat.sdk;

import android.app.Application;

import com.syvonix.finochat.rest.TokenManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.services.impl.SessionManager;

/**
 * The SDK's entry point: set up once from the Application with the app's options.
 */
public class FinoChatClient {
    private static final FinoChatClient INSTANCE = new FinoChatClient();
    private final ChatUIManager chatUIManager = new ChatUIManager();
    private final PluginManager pluginManager = new PluginManager();

    public static FinoChatOption mOptions;

    public static FinoChatClient getInstance() {
        return INSTANCE;
    }

    /** Sets up the services and brings back the stored sessions, with their token refresh. */
    public void init(Application application, FinoChatOption options) {
        mOptions = options;
        ServiceFactory.getInstance().init(options, new SessionManager(application));
        if (isSessionInitSuccess()) {
            TokenManager.INSTANCE.initRefreshWork(0L);
            TokenManager.INSTANCE.initIAMRefreshWork(0L);
        }
    }

    public AccountManager accountManager() {
        return ServiceFactory.getInstance().getAccountManager();
    }

    public ChatUIManager chatUIManager() {
        return chatUIManager;
    }

    /** True once a signed-in session is there. */
    public boolean isSessionInitSuccess() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession() != null;
    }

    public IPluginManager pluginManager() {
        return pluginManager;
    }
}
