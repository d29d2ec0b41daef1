package com.alverio.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

/** Hears the sign-in button of the one-tap page: pressed, and its request done. */
public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
