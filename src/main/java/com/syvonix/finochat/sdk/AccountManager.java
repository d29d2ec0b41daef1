package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.repository.login.LoginHandler;
import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.rest.TokenManager;
import com.syvonix.finochat.services.IPushManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.rest.callback.SimpleApiCallback;
import org.matrix.androidsdk.rest.model.MatrixError;

/**
 * Signs the user in to the chat server and out again.
 */
public class AccountManager {

    /**
     * Signs in with a token of the given login type ("token", "iam_token"). Once the session is
     * ready the callback hears onProgress(100) and then onSuccess with the connection config.
     */
    public void loginWithToken(String loginType, String token, String third, FinoCallBack<Object> callback) {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        new LoginHandler().login(ServiceFactory.getInstance().getSessionManager().getContext(),
                new UserLogin(loginType, token), options.getApiURL(), options.getApiPrefix(), true,
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(HomeServerConnectionConfig config) {
                        TokenManager.INSTANCE.initRefreshWork(0L);
                        TokenManager.INSTANCE.initIAMRefreshWork(0L);
                        callback.onProgress(100, null);
                        callback.onSuccess(config);
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        callback.onError(403, e.getMessage());
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onError(-1, e.getMessage());
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(-2, e.getMessage());
                    }
                });
    }

    /** Stops the push channel, ends every session and forgets the stored credentials and IAM token. */
    public void logout() {
        IPushManager push = ARouter.getInstance().navigation(IPushManager.class);
        if (push != null) {
            push.unregisterPushService(ServiceFactory.getInstance().getSessionManager().getContext());
        }
        ServiceFactory.getInstance().getSessionManager().removeSessions();
        IAMTokenStore.INSTANCE.clear();
    }
}
