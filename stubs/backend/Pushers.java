/* Part of the backend stand-in (see BackendServer): the chat server's pushers API. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.matrix.androidsdk.homeserver.HomeServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each signed-in user's notifications are pushed to: POST /_matrix/client/r0/pushers/set
 * adds a pusher (kind set) or removes it (kind null; by app_id and pushkey, or, with an empty
 * pushkey, every pusher of that device); GET /_matrix/client/r0/pushers lists them.
 */
final class Pushers {
    static final String PATH = "/_matrix/client/r0/pushers";

    private final Map<String, List<JsonObject>> byUser = new ConcurrentHashMap<>();
    private HomeServer deployment;

    /** Each user's pushers; none again whenever the chat server stand-in starts afresh. */
    private synchronized Map<String, List<JsonObject>> byUser() {
        if (deployment != HomeServer.get()) {
            deployment = HomeServer.get();
            byUser.clear();
        }
        return byUser;
    }

    /** The pushers set for this chat user id, oldest first. */
    List<JsonObject> of(String userId) {
        return new ArrayList<>(byUser().getOrDefault(userId, new ArrayList<>()));
    }

    void handle(BackendServer server, HttpExchange ex, String path) throws IOException {
        String user = server.authorised(ex);
        if (user == null) {
            server.error(ex, 401, "M_UNKNOWN_TOKEN", "token expired");
        } else if (path.equals(PATH) && ex.getRequestMethod().equals("GET")) {
            JsonArray list = new JsonArray();
            of(user).forEach(list::add);
            server.send(ex, 200, list, "pushers");
        } else if (path.equals(PATH + "/set") && ex.getRequestMethod().equals("POST")) {
            set(user, server.json(ex));
            server.send(ex, 200, new JsonObject(), null);
        } else {
            server.error(ex, 404, "M_NOT_FOUND", "no such endpoint: " + path);
        }
    }

    private synchronized void set(String user, JsonObject pusher) {
        String appId = BackendServer.string(pusher, "app_id");
        String pushKey = BackendServer.string(pusher, "pushkey");
        String device = BackendServer.string(pusher, "device_id");
        if (appId == null || pushKey == null) {
            throw new IllegalArgumentException("app_id and pushkey are required");
        }
        List<JsonObject> pushers = byUser().computeIfAbsent(user, u -> new ArrayList<>());
        JsonElement kind = pusher.get("kind");
        pushers.removeIf(p -> appId.equals(BackendServer.string(p, "app_id"))
                && (pushKey.equals(BackendServer.string(p, "pushkey"))
                || (kind == null || kind.isJsonNull()) && pushKey.isEmpty() && String.valueOf(device).equals(BackendServer.string(p, "device_id"))));
        if (kind != null && !kind.isJsonNull()) {
            pushers.add(pusher);
        }
    }
}
