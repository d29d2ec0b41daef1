/*
 * Keeps the IAM token response and host both in memory and in the default SharedPreferences, so
 * they outlast a process restart. The static block runs on first use of the class and needs
 * ServiceFactory's session manager and its application context to be ready; it parses the stored
 * token JSON and reads the host. The save methods update memory and storage together, clear resets
 * both, and the two setters change memory only.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.IAMTokenRsp;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IAMTokenStore {

    public static final IAMTokenStore INSTANCE = new IAMTokenStore();

    /**
     * Resolved once in the static block; every read and write in this class goes through this one
     * instance.
     */
    private static final SharedPreferences preference;

    @Nullable
    private static IAMTokenRsp iamTokenRsp;

    @Nullable
    private static String host;

    private IAMTokenStore() {
    }

    public final void clear() {
        iamTokenRsp = null;
        host = null;
        final SharedPreferences preference = getPreference();
        final SharedPreferences.Editor editor = preference.edit();
        // Empty strings are written rather than the keys removed: the loader treats an empty token
        // as absent, but an empty host is read back as "" rather than null.
        editor.putString("iamToken", "");
        editor.putString("iamHost", "");
        // apply writes to disk in the background; the in-memory fields have already changed.
        editor.apply();
    }

    @Nullable
    public final String getHost() {
        return host;
    }

    @Nullable
    public final IAMTokenRsp getIamTokenRsp() {
        return iamTokenRsp;
    }

    public final SharedPreferences getPreference() {
        return preference;
    }

    @Nullable
    public final String getToken() {
        final IAMTokenRsp tokenRsp = iamTokenRsp;
        // Gives the access token of the cached response, or null when no response is held.
        return tokenRsp != null ? tokenRsp.getAccess_token() : null;
    }

    public final void saveHost(@NotNull String host) {
        IAMTokenStore.host = host;
        final SharedPreferences preference = getPreference();
        final SharedPreferences.Editor editor = preference.edit();
        editor.putString("iamHost", host);
        editor.apply();
    }

    public final void saveToken(@NotNull IAMTokenRsp iamTokenRsp) {
        IAMTokenStore.iamTokenRsp = iamTokenRsp;
        final SharedPreferences preference = getPreference();
        final SharedPreferences.Editor editor = preference.edit();
        // Stored as JSON so the static block can parse it back into an IAMTokenRsp with the shared
        // Gson.
        editor.putString("iamToken", GsonKt.toJson(iamTokenRsp));
        editor.apply();
    }

    public final void setHost(@Nullable final String host) {
        // Changes only the in-memory value; nothing is written to preferences, so it is lost when
        // the process restarts.
        IAMTokenStore.host = host;
    }

    public final void setIamTokenRsp(@Nullable final IAMTokenRsp iamTokenRsp) {
        IAMTokenStore.iamTokenRsp = iamTokenRsp;
    }

    static {
        final ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        final Context applicationContext = sessionManager.getApplicationContext();
        preference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        final String tokenJson = preference.getString("iamToken", null);
        // A missing or empty entry leaves iamTokenRsp null.
        boolean isEmpty = tokenJson == null || tokenJson.length() == 0;
        if (!isEmpty) {
            iamTokenRsp = GsonKt.getGson().fromJson(tokenJson, IAMTokenRsp.class);
        }
        host = preference.getString("iamHost", null);
    }
}
