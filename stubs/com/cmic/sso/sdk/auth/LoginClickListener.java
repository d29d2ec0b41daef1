/* Stand-in for the carrier (China Mobile) one-tap sign-in SDK (a vendor jar no registry serves): the members this app calls. */
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
