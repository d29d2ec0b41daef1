/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

/** An extension API: the names the mini-app's pages call it by, and what it does for each. */
public interface IApi {
    String[] apis();

    void onCreate();

    void invoke(String event, JSONObject param, ICallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback);
}
