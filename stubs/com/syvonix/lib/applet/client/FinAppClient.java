/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.AppletContext;
import com.syvonix.lib.applet.defaults.DefaultAppletHandler;
import com.syvonix.lib.applet.defaults.DefaultLifecycleCallback;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;

import java.util.List;

/**
 * The host's entry for the app: the extension APIs it offers mini-apps, and opening a mini-app.
 * With no handler or lifecycle callback of the app's, the host's defaults serve.
 */
public final class FinAppClient {
    /** Makes the app's extension APIs for one mini-app screen. */
    public interface ExtensionApis {
        List<IApi> getRegisterExtensionApis(Activity activity, AppletContext appletContext);

        List<IApi> getRegisterExtensionWebApis(Activity activity, AppletContext appletContext);
    }

    private static ExtensionApis extensionApis;
    private static final IAppletHandler appletHandler = new DefaultAppletHandler();
    private static final IAppletLifecycleCallback lifecycleCallback = new DefaultLifecycleCallback();

    private FinAppClient() {
    }

    public static void setExtensionApis(ExtensionApis apis) {
        extensionApis = apis;
    }

    public static ExtensionApis getExtensionApis() {
        return extensionApis;
    }

    public static IAppletHandler getAppletHandler() {
        return appletHandler;
    }

    public static IAppletLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    /** Opens mini-app appId at the page path, with query (a=b&c=d) handed to that page. */
    public static void startApplet(Context context, String appId, String path, String query) {
        FinAppTrace.d("FinAppClient", "startApplet " + appId + " " + path + "?" + query);
        Intent intent = new Intent(context, FinAppHomeActivity.class)
                .putExtra("appId", appId).putExtra("path", path).putExtra("query", query);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
