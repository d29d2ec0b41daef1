/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.api.AppletContext;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.defaults.ExtensionApiManager;
import com.syvonix.lib.applet.defaults.ExtensionWebApiManager;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.toast.ToastManager;

import org.json.JSONObject;

/**
 * One mini-app screen: its page (shown here as the app id, page path and query it was opened
 * with) under the capsule menu button at the top right. The page reaches the app's extension
 * APIs by name through callApi; the capsule shares the mini-app through the applet handler.
 */
public class FinAppHomeActivity extends Activity {
    private static final String TAG = "FinAppHomeActivity";

    private final ExtensionApiManager extensionApis = new ExtensionApiManager();
    private final ExtensionWebApiManager extensionWebApis = new ExtensionWebApiManager();
    private RelativeLayout menuButtonContainer;
    private ToastManager toastManager;
    private String appId;
    private IApi pendingApi;
    private ICallback pendingCallback;

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = String.valueOf(getIntent().getStringExtra("appId"));
        String path = getIntent().getStringExtra("path");
        String query = getIntent().getStringExtra("query");

        FrameLayout root = new FrameLayout(this);
        // The page is only a text view naming the app id, page path and query; unlike the host
        // SDK's screen, no mini-app is loaded, rendered or run here.
        TextView page = new TextView(this);
        page.setPadding(dp(16), dp(48), dp(16), dp(16));
        page.setText(appId + "\n" + path + (TextUtils.isEmpty(query) ? "" : "?" + query));
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuButtonContainer = new RelativeLayout(this);
        menuButtonContainer.setBackgroundColor(Color.LTGRAY);
        FrameLayout.LayoutParams capsule = new FrameLayout.LayoutParams(dp(87), dp(32), Gravity.TOP | Gravity.END);
        capsule.setMargins(0, dp(8), dp(7), 0);
        root.addView(menuButtonContainer, capsule);
        // Tapping the capsule shares the mini-app at once, whereas the host SDK's capsule holds a
        // more-menu button and a close button, with sharing reached from that menu.
        menuButtonContainer.setOnClickListener(v -> share());
        setContentView(root);
        toastManager = new ToastManager(this);

        FinAppClient.ExtensionApis apis = FinAppClient.getExtensionApis();
        if (apis != null) {
            AppletContext appletContext = new AppletContext(appId);
            extensionApis.registerApis(apis.getRegisterExtensionApis(this, appletContext));
            extensionWebApis.registerApis(apis.getRegisterExtensionWebApis(this, appletContext));
        }
    }

    public RelativeLayout getMenuButtonContainer() {
        return menuButtonContainer;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    /** The page calls the extension API registered under this name (native first, then web-view). */
    public void callApi(String event, JSONObject params, ICallback callback) {
        IApi api = extensionApis.getRegisteredApis().get(event);
        if (api == null) {
            api = extensionWebApis.getRegisteredApis().get(event);
        }
        FinAppTrace.d(TAG, appId + " calls " + event + " " + params + (api == null ? ": not registered" : ""));
        if (api == null) {
            callback.onFail();
            return;
        }
        pendingApi = api;
        pendingCallback = callback;
        api.invoke(event, params, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingApi != null) {
            pendingApi.onActivityResult(requestCode, resultCode, data, pendingCallback);
        }
    }

    private void share() {
        try {
            FinAppClient.getAppletHandler().shareAppMessage(new JSONObject().put("appId", appId).toString(), null,
                    new IAppletHandler.IAppletCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            FinAppTrace.d(TAG, "shared " + appId);
                        }

                        @Override
                        public void onFailure() {
                            FinAppTrace.w(TAG, "share failed " + appId);
                        }

                        @Override
                        public void onCancel() {
                            FinAppTrace.d(TAG, "share cancelled " + appId);
                        }
                    });
        } catch (RemoteException | org.json.JSONException e) {
            FinAppTrace.e(TAG, "share " + e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FinAppClient.getLifecycleCallback().onStart(appId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FinAppClient.getLifecycleCallback().onResume(appId);
    }

    @Override
    protected void onPause() {
        FinAppClient.getLifecycleCallback().onPause(appId);
        super.onPause();
    }

    @Override
    protected void onStop() {
        FinAppClient.getLifecycleCallback().onStop(appId);
        super.onStop();
    }
}
