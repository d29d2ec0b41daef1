/*
 * Sets up the process at start: registers a lifecycle tracker and builds the chat SDK options from
 * the stored server address, a fixed SDK version, the push settings and one share mini-app entry.
 * It then initialises the client, points the REST clients at the address and starts the router.
 */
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
        // staff: the mini-app the staff's QR code and share posters lead to (res/values/strings_staff.xml)
        FinoChatOption.ShareApplet im = new FinoChatOption.ShareApplet();
        im.shareType = "SWAN_IM";
        im.title = getString(R.string.swan_im_title);
        im.path = getString(R.string.swan_im_path);
        im.miniProgramId = getString(R.string.swan_im_mini_program_id);
        im.description = "";
        // Entries are keyed by shareType, so a second entry of the same type would replace this
        // one.
        options.getSwan().shareAppletParams.put(im.shareType, im);
        FinoChatClient.getInstance().init(this, options);
        // Comes after init, since apply writes the URL into the options ServiceFactory hands out
        // and then resets the REST clients and the update API's base URL.
        ServerSettings.apply(options.getApiURL());
        ARouter.init(this);
        ServiceFactory.getInstance().getCallsManager(); // calls: the stored sessions' calls ring from the start
    }
}
