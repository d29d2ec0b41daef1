package com.alverio.um;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alverio.um.modules.push.PushSettings;
import com.alverio.um.modules.server.ServerSettings;
import com.syvonix.finochat.components.app.TaskManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(TaskManager.INSTANCE);
        FinoChatOption options = new FinoChatOption();
        options.setApiURL(ServerSettings.address(this));
        options.setSdkVersion("1.0.4");
        options.pushConfig = PushSettings.read(this);
        FinoChatClient.getInstance().init(this, options);
        ServerSettings.apply(options.getApiURL());
        ARouter.init(this);
        ServiceFactory.getInstance().getCallsManager(); // calls: the stored sessions' calls ring from the start
    }
}
