/* Part of the backend stand-in (see BackendServer): the seed data both server stand-ins start from. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Reads seed.json, the one small file the backend and the chat server stand-ins are seeded from. */
public final class Seed {
    private Seed() {}

    public static JsonObject load() {
        try (Reader reader = new InputStreamReader(Seed.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** The user in the seed with this id, mobile number or chat id (@id:domain), or null. */
    public static JsonObject user(JsonObject seed, String key) {
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            String id = user.get("id").getAsString();
            if (id.equals(key) || user.get("mobile").getAsString().equals(key)
                    || ("@" + id + ":" + seed.get("domain").getAsString()).equals(key)) {
                return user;
            }
        }
        return null;
    }
}
