package com.alverio.sso.sdk.auth;

/** Hears the back key on the one-tap sign-in page. */
public interface BackPressedListener {
    void onBackPressed();
}
