/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.sdk.api;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** What the app does for the host: sharing a mini-app, its more-menu items, the user's info. */
public interface IAppletHandler {
    void shareAppMessage(String appInfo, Bitmap bitmap, IAppletCallback callback) throws RemoteException;

    List<MoreMenuItem> getRegisteredMoreMenuItems(String appId);

    void onRegisteredMoreMenuItemClicked(String appId, int id);

    Map<String, String> getUserInfo();

    List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId);

    interface IAppletCallback {
        void onSuccess(JSONObject result);

        void onFailure();

        void onCancel();
    }
}
