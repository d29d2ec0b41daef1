package com.alverio.sso.sdk.auth;

import org.json.JSONObject;

/** Hears the carrier's answer to a token request (resultCode "103000" with the token on success). */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
