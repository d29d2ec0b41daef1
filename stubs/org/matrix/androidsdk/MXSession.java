/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk;

import android.content.Context;

import org.matrix.androidsdk.network.NetworkConnectivityReceiver;
import org.matrix.androidsdk.rest.model.login.Credentials;

/** One signed-in account on the chat server. */
public class MXSession {
    private final HomeServerConnectionConfig config;
    private final Context context;
    private final NetworkConnectivityReceiver networkConnectivityReceiver = new NetworkConnectivityReceiver();
    private boolean alive = true;

    public MXSession(HomeServerConnectionConfig config, Context context) {
        this.config = config;
        this.context = context.getApplicationContext();
    }

    public HomeServerConnectionConfig getHomeServerConfig() {
        return config;
    }

    public Credentials getCredentials() {
        return config.getCredentials();
    }

    public String getMyUserId() {
        return getCredentials() != null ? getCredentials().userId : null;
    }

    public NetworkConnectivityReceiver getNetworkConnectivityReceiver() {
        return networkConnectivityReceiver;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Signs this session out: it stops and can't be used again. */
    public void clear(Context context) {
        alive = false;
    }
}
