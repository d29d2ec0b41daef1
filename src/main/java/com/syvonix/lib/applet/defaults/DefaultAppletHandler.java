/*
 * Supplies a do-nothing host handler: sharing is reported to the callback as cancelled, clicks on
 * registered menu items are ignored, and every query returns null, so no menu items, user info or
 * gray version configs are offered.
 */
package com.syvonix.lib.applet.defaults;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultAppletHandler implements IAppletHandler {
    @Override
    public void shareAppMessage(@NotNull String appInfo, @Nullable Bitmap bitmap, @NotNull IAppletCallback callback) throws RemoteException {
        // Cancelling at once lets the caller's share flow end without waiting; appInfo and bitmap
        // are never read.
        callback.onCancel();
    }

    @Override
    @Nullable
    public List<MoreMenuItem> getRegisteredMoreMenuItems(@NotNull String appId) {
        return null;
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(@NotNull String appId, int id) {
    }

    @Nullable
    @Override
    public Map<String, String> getUserInfo() {
        return null;
    }

    @Nullable
    @Override
    public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(@NotNull String appId) {
        return null;
    }

}
