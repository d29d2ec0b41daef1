/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.toast;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/** The mini-app screen's toast: shown with a title ({"title", "image"}) until hidden. */
public class ToastManager {
    private final Context context;
    private Toast toast;

    public ToastManager(Context context) {
        this.context = context;
    }

    public void showToast(boolean mask, String params) {
        hideToast();
        String title;
        try {
            title = new JSONObject(params).optString("title");
        } catch (JSONException e) {
            title = "";
        }
        toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
        toast.show();
    }

    public void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public boolean isShowing() {
        return toast != null;
    }
}
