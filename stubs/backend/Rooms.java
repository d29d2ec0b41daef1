/* Part of the backend stand-in (see BackendServer): the app API's room services. */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.matrix.androidsdk.homeserver.HomeServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST chat/verify-bot {roomId}: the join-verification bot is put on the room (kept in
 * verifyBotRooms); POST chat/channels/{roomId}/archive and /unarchive: the chat server marks the
 * channel archived or not, as the signed-in user (the server refuses non-admins); GET org/profile:
 * the user's organisation profile (no organisation here allows encrypted rooms).
 */
final class Rooms {
    static final String PATH = BackendServer.API + "chat/";
    static final String ORG_PROFILE = BackendServer.API + "org/profile";

    static boolean serves(String path) {
        return path.equals(PATH + "verify-bot") || path.startsWith(PATH + "channels/") || path.equals(ORG_PROFILE);
    }

    /** The rooms the verify bot was asked to join, in order. */
    final List<String> verifyBotRooms = new CopyOnWriteArrayList<>();

    void handle(BackendServer server, HttpExchange ex, String path, String user) throws IOException {
        String userId = user.startsWith("@") ? user : HomeServer.get().userId(user);
        if (path.equals(ORG_PROFILE)) {
            JsonObject profile = new JsonObject();
            profile.addProperty("encryptFlag", false);
            server.send(ex, 200, profile, null);
        } else if (path.equals(PATH + "verify-bot")) {
            verifyBotRooms.add(BackendServer.string(server.json(ex), "roomId"));
            server.send(ex, 200, new JsonObject(), null);
        } else if (path.startsWith(PATH + "channels/") && (path.endsWith("/archive") || path.endsWith("/unarchive"))) {
            String rest = path.substring((PATH + "channels/").length());
            String roomId = rest.substring(0, rest.lastIndexOf('/'));
            JsonObject content = new JsonObject();
            content.addProperty("archive", path.endsWith("/archive"));
            try {
                HomeServer.get().send(roomId, userId, "m.room.archive", "", content);
                server.send(ex, 200, new JsonObject(), null);
            } catch (HomeServer.Refused refused) {
                server.error(ex, 403, refused.error.errcode, refused.getMessage());
            }
        } else {
            server.error(ex, 404, "M_NOT_FOUND", "no such endpoint: " + path);
        }
    }
}
