/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.callback.ApiCallback;

import java.util.Map;

/** Room requests made as one user. */
public class RoomsRestClient {
    private final String userId;

    public RoomsRestClient(String userId) {
        this.userId = userId;
    }

    /** Sets the room's state of this type and key; null values are left out, as JSON would. */
    public void sendStateEvent(String roomId, String eventType, String stateKey, Map<String, Object> params, ApiCallback<Void> callback) {
        JsonObject content = params != null ? new Gson().toJsonTree(params).getAsJsonObject() : new JsonObject();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HomeServer.get().send(roomId, userId, eventType, stateKey != null ? stateKey : "", content);
            main.post(() -> callback.onSuccess(null));
        } catch (HomeServer.Refused refused) {
            main.post(() -> callback.onMatrixError(refused.error));
        }
    }
}
