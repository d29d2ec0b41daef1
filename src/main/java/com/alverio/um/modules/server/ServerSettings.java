package com.alverio.um.modules.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.alverio.um.R;
import com.syvonix.finochat.rest.RetrofitGlideUtil;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import lib.net.api.UpdateApi;

/**
 * The server the app talks to: the one chosen last, else the first built-in one.
 */
public final class ServerSettings {
    private static final String KEY = "address";

    private ServerSettings() {}

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("server", Context.MODE_PRIVATE);
    }

    /** The built-in servers, each "name|address" in R.array.default_servers. */
    public static List<ServerInfo> defaults(Context context) {
        List<ServerInfo> servers = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.default_servers)) {
            String[] parts = entry.split("\\|", 2);
            servers.add(new DefaultServer(parts[0], parts[1]));
        }
        return servers;
    }

    public static String address(Context context) {
        return preferences(context).getString(KEY, defaults(context).get(0).getServerAddress());
    }

    /** Makes address the app's server from now on, and after a restart. */
    public static void choose(Context context, String address) {
        preferences(context).edit().putString(KEY, address).commit();
        apply(address);
    }

    /** Points the app's clients at address. */
    public static void apply(String address) {
        ServiceFactory.getInstance().getOptions().setApiURL(address);
        RetrofitUtil.reset();
        RetrofitGlideUtil.reset();
        UpdateApi.setBaseUrl(RetrofitUtil.apiHost());
    }
}
