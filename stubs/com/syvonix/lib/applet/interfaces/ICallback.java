/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.interfaces;

import org.json.JSONObject;

/** The calling page's answer: a result, a failure, or the user's cancel. */
public interface ICallback {
    void onSuccess(JSONObject result);

    void onFail();

    void onCancel();
}
