/* Part of the backend stand-in (see BackendServer): the chat server's devices API. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.matrix.androidsdk.homeserver.HomeServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices each user is signed in on: every chat sign-in is one (the device id it gives, or a
 * new one), holding the tokens given to it. GET /_matrix/client/r0/devices lists the user's
 * devices; DELETE /_matrix/client/r0/devices/{deviceId} removes one and signs it out. They start
 * again, none signed in, whenever the chat server stand-in does.
 */
final class Devices {
    static final String PATH = "/_matrix/client/r0/devices";

    private final Map<String, Map<String, JsonObject>> byUser = new ConcurrentHashMap<>();
    /** Each token given, with the user and device it was given to ("userId deviceId"). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private HomeServer deployment;

    /** Gives the user's device (made on its first sign-in) these tokens. */
    synchronized void signIn(String userId, String deviceId, String displayName, String... given) {
        if (deployment != HomeServer.get()) {
            deployment = HomeServer.get();
            byUser.clear();
            tokens.clear();
        }
        byUser.computeIfAbsent(userId, u -> new LinkedHashMap<>()).computeIfAbsent(deviceId, d -> {
            JsonObject device = new JsonObject();
            device.addProperty("device_id", deviceId);
            device.addProperty("display_name", displayName);
            return device;
        });
        for (String token : given) {
            tokens.put(token, userId + " " + deviceId);
        }
    }

    /** The device a token was given to, or null. */
    String deviceOf(String token) {
        String owner = tokens.get(token);
        return owner != null ? owner.substring(owner.indexOf(' ') + 1) : null;
    }

    /** Removes the user's device; gives back the tokens it held, or null when it has no such device. */
    private synchronized List<String> remove(String user, String deviceId) {
        Map<String, JsonObject> devices = byUser.get(user);
        if (devices == null || devices.remove(deviceId) == null) {
            return null;
        }
        List<String> held = new ArrayList<>();
        tokens.forEach((token, owner) -> {
            if (owner.equals(user + " " + deviceId)) {
                held.add(token);
            }
        });
        tokens.keySet().removeAll(held);
        return held;
    }

    /** Answers the signed-in user's request. */
    void handle(BackendServer server, HttpExchange ex, String path, String user) throws IOException {
        if (path.equals(PATH) && ex.getRequestMethod().equals("GET")) {
            JsonArray list = new JsonArray();
            synchronized (this) {
                byUser.getOrDefault(user, Map.of()).values().forEach(list::add);
            }
            server.send(ex, 200, list, "devices");
        } else if (path.startsWith(PATH + "/") && ex.getRequestMethod().equals("DELETE")) {
            String deviceId = path.substring(PATH.length() + 1);
            List<String> signedOut = remove(user, deviceId);
            if (signedOut == null) {
                server.error(ex, 404, "M_NOT_FOUND", "no such device: " + deviceId);
                return;
            }
            server.signOut(signedOut);
            server.send(ex, 200, new JsonObject(), null);
        } else {
            server.error(ex, 404, "M_NOT_FOUND", "no such endpoint: " + path);
        }
    }
}
