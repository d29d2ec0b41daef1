/*
 * Picks the first screen and then finishes itself. With an initialised session it may start push
 * and then opens home; otherwise it builds the sign-in URL from the trimmed server address and
 * opens the sign-in page with that host.
 */
package com.alverio.um.modules.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.modules.auth.AuthActivity;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.rest.IAMApiKt;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.IPushManager;
import com.syvonix.finochat.services.ServiceFactory;

/**
 * The launcher: home for a signed-in user (its push channel registered unless new-message
 * notifications are off), else the sign-in page of the app's server.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FinoChatClient.getInstance().isSessionInitSuccess()) {
            // Lookup by type returns null when no provider is registered for it, so push is
            // skipped rather than failing.
            IPushManager push = ARouter.getInstance().navigation(IPushManager.class);
            if (push != null && Preferences.INSTANCE.getNotificationRemind()) {
                push.initPushService(getApplicationContext());
            }
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            String host = ServiceFactory.getInstance().getOptions().getApiURLTrimmed();
            AuthActivity.start(this, IAMApiKt.iamLoginUrl(host, IAMApiKt.clientId, IAMApiKt.getRedirectUrl()), host);
        }
        // Runs on both branches, so pressing back from home or sign-in leaves the app instead of
        // returning to this blank screen.
        finish();
    }
}
