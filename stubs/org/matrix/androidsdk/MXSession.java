/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk;

import android.content.Context;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.network.NetworkConnectivityReceiver;
import org.matrix.androidsdk.rest.callback.ApiCallback;
import org.matrix.androidsdk.rest.client.LoginRestClient;
import org.matrix.androidsdk.rest.model.User;
import org.matrix.androidsdk.rest.model.sync.DevicesListResponse;

import java.util.ArrayList;
import java.util.List;
import org.matrix.androidsdk.rest.model.login.Credentials;

import okhttp3.Request;

/** One signed-in account on the chat server. */
public class MXSession {
    private final HomeServerConnectionConfig config;
    private final Context context;
    private final NetworkConnectivityReceiver networkConnectivityReceiver = new NetworkConnectivityReceiver();
    private boolean alive = true;
    private MXDataHandler dataHandler;

    public MXSession(HomeServerConnectionConfig config, Context context) {
        this.config = config;
        this.context = context.getApplicationContext();
    }

    /** The session's rooms and events; made when first asked for, once signed in. */
    public synchronized MXDataHandler getDataHandler() {
        if (dataHandler == null && alive && getMyUserId() != null) {
            dataHandler = new MXDataHandler(getMyUserId());
        }
        return dataHandler;
    }

    public User getMyUser() {
        User user = HomeServer.get().user(getMyUserId());
        if (user == null) {
            user = new User();
            user.user_id = getMyUserId();
        }
        return user;
    }

    public boolean isCryptoEnabled() {
        return false;
    }

    /** Creates a room named name (or none) with the options' invitees and the signed-in user as admin. */
    public void createRoom(String name, JsonElement options, ApiCallback<String> callback) {
        create(name, options, false, callback);
    }

    /** The same, and anyone on the server may join the room (join rule public). */
    public void createPublicRoom(String name, JsonElement options, ApiCallback<String> callback) {
        create(name, options, true, callback);
    }

    private void create(String name, JsonElement options, boolean isPublic, ApiCallback<String> callback) {
        JsonObject params = options != null && options.isJsonObject() ? options.getAsJsonObject() : new JsonObject();
        List<String> invitees = new ArrayList<>();
        if (params.has("invite")) {
            for (JsonElement invitee : params.getAsJsonArray("invite")) {
                invitees.add(invitee.getAsString());
            }
        }
        boolean direct = params.has("is_direct") && params.get("is_direct").getAsBoolean();
        JsonObject create = params.has("creation_content") ? params.getAsJsonObject("creation_content") : new JsonObject();
        if (params.has("is_secret")) { // the app's server takes the secret-group flag with the room
            create.add("is_secret", params.get("is_secret"));
        }
        String roomId = HomeServer.get().createRoom(getMyUserId(), name, direct, invitees, create);
        if (isPublic) {
            JsonObject rule = new JsonObject();
            rule.addProperty("join_rule", "public");
            try {
                HomeServer.get().send(roomId, getMyUserId(), "m.room.join_rules", "", rule);
            } catch (HomeServer.Refused refused) {
                throw new IllegalStateException(refused);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(roomId));
    }

    /** The devices the user is signed in on, from the chat server's devices API. */
    public void getDevicesList(ApiCallback<DevicesListResponse> callback) {
        devices("", "GET", DevicesListResponse.class, callback);
    }

    /** Removes one of the user's devices from the chat server, which signs that device out. */
    public void deleteDevice(String deviceId, ApiCallback<Void> callback) {
        devices("/" + deviceId, "DELETE", Void.class, callback);
    }

    private <T> void devices(String path, String method, Class<T> answer, ApiCallback<T> callback) {
        String url = config.getHomeServerUri().toString().replaceAll("/+$", "") + "/_matrix/client/r0/devices" + path
                + "?jwt=" + getCredentials().authorization;
        LoginRestClient.send(new Request.Builder().url(url).method(method, null).build(), answer, callback, 0);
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
    public synchronized void clear(Context context) {
        alive = false;
        if (dataHandler != null) {
            dataHandler.stop();
        }
    }

    // calls: the call layer knows every session; the call views are made in its context
    {
        org.matrix.androidsdk.call.MXCallsManager.register(this);
    }

    public Context getContext() {
        return context;
    }

    /** The rooms REST client: sets room state as the signed-in user (calls: widgets). */
    public org.matrix.androidsdk.rest.client.RoomsRestClient getRoomsApiClient() {
        return new org.matrix.androidsdk.rest.client.RoomsRestClient(getMyUserId());
    }

    private final org.matrix.androidsdk.crypto.MXCrypto crypto = new org.matrix.androidsdk.crypto.MXCrypto();

    public org.matrix.androidsdk.crypto.MXCrypto getCrypto() {
        return crypto;
    }
}
