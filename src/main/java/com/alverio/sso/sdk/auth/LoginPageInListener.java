package com.alverio.sso.sdk.auth;

import org.json.JSONObject;

/** Hears whether the one-tap sign-in page came up. */
public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject result);
}
