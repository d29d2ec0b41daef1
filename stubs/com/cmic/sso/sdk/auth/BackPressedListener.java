/* Stand-in for the carrier (China Mobile) one-tap sign-in SDK (a vendor jar no registry serves): the members this app calls. */
package com.cmic.sso.sdk.auth;

public interface BackPressedListener {
    void onBackPressed();
}
