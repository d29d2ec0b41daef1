/*
 * Persists sign-in connection configs as one JSON array string under a single preferences key.
 * Every change reads the whole list, edits it in memory and writes it all back through save, so
 * nothing is cached between calls.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.matrix.androidsdk.HomeServerConnectionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sign-ins in the app's preferences, as a JSON list of connection configs.
 */
public class LoginStorage implements ILoginStorage {
    private static final String TAG = "LoginStorage";
    private static final String KEY = "credentials";

    private final SharedPreferences preferences;

    public LoginStorage(Context context) {
        preferences = context.getSharedPreferences("login_storage", Context.MODE_PRIVATE);
    }

    @Override
    public List<HomeServerConnectionConfig> getCredentialsList() {
        List<HomeServerConnectionConfig> configs = new ArrayList<>();
        try {
            // Nothing stored yields "[]", hence an empty list. A string that fails to parse is
            // logged, and the configs read before the failure are returned.
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                configs.add(HomeServerConnectionConfig.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getCredentialsList", e);
        }
        return configs;
    }

    @Override
    public void addCredentials(HomeServerConnectionConfig config) {
        // Appends without looking for an entry of the same user, so that user can then have two
        // entries.
        List<HomeServerConnectionConfig> configs = getCredentialsList();
        configs.add(config);
        save(configs);
    }

    /** Stores config in place of the stored one of the same user. */
    @Override
    public void replaceCredentials(HomeServerConnectionConfig config) {
        if (config == null || config.getCredentials() == null) {
            return;
        }
        List<HomeServerConnectionConfig> configs = getCredentialsList();
        // Every entry whose user id matches is replaced. With no match the list is written back
        // unchanged and config is not added.
        for (int i = 0; i < configs.size(); i++) {
            if (TextUtils.equals(configs.get(i).getCredentials().userId, config.getCredentials().userId)) {
                configs.set(i, config);
            }
        }
        save(configs);
    }

    @Override
    public void clear() {
        preferences.edit().remove(KEY).commit();
    }

    private void save(List<HomeServerConnectionConfig> configs) {
        JSONArray array = new JSONArray();
        try {
            for (HomeServerConnectionConfig config : configs) {
                array.put(config.toJson());
            }
        } catch (JSONException e) {
            Log.e(TAG, "save", e);
        }
        // If a config fails to serialize, the entries converted before it are still written.
        // commit writes synchronously.
        preferences.edit().putString(KEY, array.toString()).commit();
    }
}
