/*
 * Stand-in for the app's backend (IAM sign-in, chat login, app API), which can't be had here: a
 * small HTTP server on 127.0.0.1 serving just the endpoints the app's clients call, on in-memory
 * state seeded from seed.json. The start and the tests point the app's server setting at url().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    public static final String API = "/api/v1/";
    static final String IAM = "/realms/master/protocol/openid-connect/";

    private static BackendServer running;

    private final HttpServer http;
    private final Gson gson = new Gson();
    final JsonObject seed = Seed.load();
    private final Contacts contacts = new Contacts(this);
    private final Map<String, String> iamCodes = new ConcurrentHashMap<>();
    private final Map<String, String> iamAccess = new ConcurrentHashMap<>();
    private final Map<String, String> iamRefresh = new ConcurrentHashMap<>();
    private final Map<String, String> chatAccess = new ConcurrentHashMap<>();
    private final Map<String, String> chatRefresh = new ConcurrentHashMap<>();
    /** Every request the server answered, as "METHOD path", oldest first. */
    public final List<String> requests = new ArrayList<>();
    /** The bodies posted to the stats endpoint. */
    public final List<JsonObject> reports = new ArrayList<>();
    /** The share records posted (who shared what, where and how), oldest first. */
    public final List<JsonObject> shares = new ArrayList<>();
    final Pushers pushers = new Pushers();
    final Devices devices = new Devices();
    final Orders orders = new Orders(seed);
    final Rooms rooms = new Rooms();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The running server, started on first use. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every access token given so far stops working; refresh tokens still do. */
    public void expireAccessTokens() {
        iamAccess.clear();
        chatAccess.clear();
    }

    /** These tokens stop working: their device is signed out. */
    void signOut(List<String> tokens) {
        chatAccess.keySet().removeAll(tokens);
        chatRefresh.keySet().removeAll(tokens);
    }

    /** Refresh tokens stop working too: the user must sign in again. */
    public void expireAllTokens() {
        expireAccessTokens();
        iamRefresh.clear();
        chatRefresh.clear();
    }

    private String domain() {
        return seed.get("domain").getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + path);
        }
        try {
            if (path.equals(IAM + "auth")) {
                iamAuth(ex);
            } else if (path.equals(IAM + "token")) {
                iamToken(ex);
            } else if (path.equals(API + "chat/login") || path.equals("/_matrix/client/r0/login")) {
                chatLogin(ex, json(ex));
            } else if (path.equals(API + "chat/login/anonymous")) {
                anonymousLogin(ex, json(ex));
            } else if (path.equals(API + "chat/token/refresh")) {
                chatRefresh(ex, json(ex));
            } else if (path.equals(API + "app/servers")) {
                send(ex, 200, self(seed.get("servers")), "data");
            } else if (path.equals(API + "app/update")) {
                JsonObject latest = seed.getAsJsonObject("latestVersion");
                String current = query(ex.getRequestURI().getRawQuery()).getOrDefault("version", "0");
                boolean newer = compareVersions(latest.get("version").getAsString(), current) > 0;
                send(ex, 200, newer ? self(latest) : JsonNull.INSTANCE, "data");
            } else if (path.startsWith(Pushers.PATH)) {
                pushers.handle(this, ex, path);
            } else if (path.startsWith(Orders.IMAGES) && seed.getAsJsonObject("pages").has(path.substring(Orders.IMAGES.length()))) {
                page(ex, seed.getAsJsonObject("pages").get(path.substring(Orders.IMAGES.length())).getAsString());
            } else if (path.equals(Orders.QR_CODE) || path.equals(Orders.STATIC_MAP) || path.startsWith(Orders.IMAGES)) {
                orders.image(this, ex, path);
            } else if ((path.startsWith(API) || path.startsWith(Devices.PATH)) && authorised(ex) == null) {
                error(ex, 401, "M_UNKNOWN_TOKEN", "token expired");
            } else if (path.startsWith(Orders.AVATAR)) {
                orders.image(this, ex, path);
            } else if (path.startsWith(Devices.PATH)) {
                devices.handle(this, ex, path, authorised(ex));
            } else if (Rooms.serves(path)) {
                rooms.handle(this, ex, path, authorised(ex));
            } else if (path.startsWith(Orders.PATH) || path.equals(Orders.SENSE_ID)) {
                orders.handle(this, ex, path);
            } else if (path.equals(API + "app/versions")) {
                JsonArray versions = new JsonArray();
                versions.add(self(seed.get("latestVersion")));
                send(ex, 200, versions, "data");
            } else if (path.equals(API + "share") && ex.getRequestMethod().equals("POST")) {
                synchronized (shares) {
                    shares.add(json(ex));
                }
                send(ex, 200, new JsonObject(), null);
            } else if (path.equals(API + "netdisk/shared")) {
                send(ex, 200, seed.get("sharedDisk"), null);
            } else if (path.equals(API + "user/password")) {
                changePassword(ex, authorised(ex), json(ex));
            } else if (path.equals(API + "data-static/report/mobile")) {
                synchronized (reports) {
                    reports.add(json(ex));
                }
                send(ex, 200, new JsonObject(), null);
            } else if (path.startsWith(API + "chat/groups/") && path.endsWith("/invitation")) {
                groupInvitation(ex, path.substring((API + "chat/groups/").length(), path.length() - "/invitation".length()), authorised(ex), json(ex));
            } else if (path.startsWith(API + "contacts")) {
                contacts.handle(ex, path.substring((API + "contacts").length()), authorised(ex));
            } else {
                error(ex, 404, "M_NOT_FOUND", "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "M_BAD_JSON", String.valueOf(e.getMessage()));
        }
    }

    /** The chat API's group invitation: the signed-in user invites the invitees into the group. */
    private void groupInvitation(HttpExchange ex, String roomId, String user, JsonObject req) throws IOException {
        try {
            for (JsonElement invitee : req.getAsJsonArray("invitees")) {
                JsonObject content = new JsonObject();
                content.addProperty("membership", "invite");
                org.matrix.androidsdk.homeserver.HomeServer.get().send(roomId, user, "m.room.member", invitee.getAsString(), content);
            }
            send(ex, 200, new JsonObject(), null);
        } catch (org.matrix.androidsdk.homeserver.HomeServer.Refused refused) {
            error(ex, 403, refused.error.errcode, refused.getMessage());
        }
    }

    /** "{self}" in seeded addresses stands for this server's own address. */
    JsonElement self(JsonElement element) {
        return JsonParser.parseString(element.toString().replace("{self}", url()));
    }

    /** The user a request is signed in as: by its jwt parameter or its IAM bearer token. */
    String authorised(HttpExchange ex) {
        String jwt = query(ex.getRequestURI().getRawQuery()).get("jwt");
        if (jwt != null && chatAccess.containsKey(jwt)) {
            return chatAccess.get(jwt);
        }
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (bearer != null && bearer.startsWith("Bearer ")) {
            return iamAccess.get(bearer.substring(7));
        }
        return null;
    }

    private void iamAuth(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String page = "<html><head><title>Sign in</title></head><body><h1>Sign in</h1>"
                    + "<form method=\"post\" action=\"" + IAM + "auth\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + q.get("redirect_uri") + "\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + q.get("state") + "\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Sign in</button></form></body></html>";
            page(ex, page);
            return;
        }
        Map<String, String> form = query(body(ex));
        JsonObject user = Seed.user(seed, form.getOrDefault("username", ""));
        String fragment;
        if (user != null && passwordHash(user).equals(sha256(form.getOrDefault("password", "")))) {
            String code = UUID.randomUUID().toString();
            iamCodes.put(code, user.get("id").getAsString());
            fragment = "state=" + form.get("state") + "&code=" + code;
        } else {
            fragment = "error=access_denied&state=" + form.get("state");
        }
        // The code, or the error, always goes in the fragment after #, whatever response_mode was
        // asked for, whereas OpenID Connect returns the authorization code in the query by
        // default; client_id is not read at all.
        ex.getResponseHeaders().set("Location", form.get("redirect_uri") + "#" + fragment);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void iamToken(HttpExchange ex) throws IOException {
        Map<String, String> form = query(body(ex));
        String userId;
        if ("refresh_token".equals(form.get("grant_type"))) {
            String client = ex.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString("finchat-android:".getBytes(StandardCharsets.UTF_8));
            userId = expected.equals(client) ? iamRefresh.remove(form.getOrDefault("refresh_token", "")) : null;
            if (userId == null) {
                // A bad refresh token answers 401, with invalid_grant in errcode and a message in
                // error. OAuth 2.0 token errors instead answer 400 and put the code itself in the
                // error field.
                error(ex, 401, "invalid_grant", "refresh token not valid");
                return;
            }
        } else {
            // The code grant checks only the code. OAuth 2.0 requires redirect_uri to match the
            // one in the authorization request, but neither it nor any client credentials are read
            // here.
            userId = iamCodes.remove(form.getOrDefault("code", ""));
            if (userId == null) {
                error(ex, 400, "invalid_grant", "code not valid");
                return;
            }
        }
        String access = "iam-" + UUID.randomUUID();
        String refresh = "iam-refresh-" + UUID.randomUUID();
        iamAccess.put(access, userId);
        iamRefresh.put(refresh, userId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("expires_in", seed.get("tokenLifetimeSeconds").getAsLong());
        token.addProperty("refresh_expires_in", 10 * seed.get("tokenLifetimeSeconds").getAsLong());
        token.addProperty("refresh_token", refresh);
        token.addProperty("token_type", "Bearer");
        // A plain string, not the signed JWT that an OpenID Connect id_token is, so it carries no
        // claims to decode.
        token.addProperty("id_token", "id-" + userId);
        token.addProperty("session_state", UUID.randomUUID().toString());
        token.addProperty("scope", "openid");
        send(ex, 200, token, null);
    }

    private void chatLogin(HttpExchange ex, JsonObject login) throws IOException {
        String type = string(login, "loginType");
        JsonObject user = null;
        if (type == null || type.equalsIgnoreCase("pwd") || "m.login.password".equals(string(login, "type"))) {
            String id = string(login, "userId") != null ? string(login, "userId") : string(login, "user");
            user = Seed.user(seed, id != null ? id : "");
            if (user != null && !passwordHash(user).equals(sha256(String.valueOf(string(login, "password"))))) {
                user = null;
            }
        } else if (type.equalsIgnoreCase("sms")) {
            user = Seed.user(seed, String.valueOf(string(login, "mobile")));
            if (!seed.get("smsCode").getAsString().equals(string(login, "verification"))) {
                user = null;
            }
        } else if (type.equalsIgnoreCase("token") || type.equals("iam_token")) {
            String id = iamAccess.get(String.valueOf(string(login, "token")));
            user = id != null ? Seed.user(seed, id) : null;
        }
        if (user == null) {
            error(ex, 403, "M_FORBIDDEN", "Invalid username or password");
            return;
        }
        send(ex, 200, credentials("@" + user.get("id").getAsString() + ":" + domain(), string(login, "deviceId"), string(login, "displayName")), null);
    }

    private void anonymousLogin(HttpExchange ex, JsonObject login) throws IOException {
        String tkid = string(login, "tkid");
        if (tkid == null || tkid.isEmpty()) {
            error(ex, 403, "M_FORBIDDEN", "tkid missing");
            return;
        }
        send(ex, 200, credentials("@guest-" + tkid + ":" + domain(), null, null), null);
    }

    /** New tokens for the user on this device (a new device when none or "" is given). */
    private JsonObject credentials(String userId, String deviceId, String displayName) {
        String authorization = "jwt-" + UUID.randomUUID();
        String refresh = "refresh-" + UUID.randomUUID();
        String device = deviceId != null && !deviceId.isEmpty() ? deviceId : "device-" + UUID.randomUUID();
        chatAccess.put(authorization, userId);
        chatRefresh.put(refresh, userId);
        devices.signIn(userId, device, displayName, authorization, refresh);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", userId);
        credentials.addProperty("homeServer", domain());
        credentials.addProperty("accessToken", "access-" + UUID.randomUUID());
        credentials.addProperty("refreshToken", refresh);
        credentials.addProperty("authorization", authorization);
        credentials.addProperty("deviceId", device);
        credentials.addProperty("expiresIn", seed.get("tokenLifetimeSeconds").getAsLong());
        credentials.addProperty("refreshTime", System.currentTimeMillis());
        return credentials;
    }

    private void chatRefresh(HttpExchange ex, JsonObject params) throws IOException {
        String refreshToken = String.valueOf(string(params, "refreshToken"));
        String userId = chatRefresh.remove(refreshToken);
        if (userId == null || !userId.equals(string(params, "userId"))) {
            error(ex, 401, "M_UNKNOWN_TOKEN", "refresh token not valid");
            return;
        }
        JsonObject credentials = credentials(userId, devices.deviceOf(refreshToken), null);
        JsonObject response = new JsonObject();
        response.add("accessToken", credentials.get("accessToken"));
        response.add("refreshToken", credentials.get("refreshToken"));
        response.add("authorization", credentials.get("authorization"));
        response.add("expiresIn", credentials.get("expiresIn"));
        send(ex, 200, response, null);
    }

    /** Compares dotted version numbers part by part: "1.0.10" is newer than "1.0.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Takes the new password's hash when the old one's matches the user's password. */
    private void changePassword(HttpExchange ex, String userId, JsonObject request) throws IOException {
        JsonObject user = Seed.user(seed, userId);
        if (user == null || !passwordHash(user).equals(string(request, "OldUserPwdHash"))) {
            error(ex, 403, "M_FORBIDDEN", "wrong password");
            return;
        }
        user.addProperty("passwordHash", string(request, "NewUserPwdHash"));
        send(ex, 200, new JsonObject(), null);
    }

    /** The hash of the user's password: the seeded one until it is changed. */
    static String passwordHash(JsonObject user) {
        return user.has("passwordHash") ? user.get("passwordHash").getAsString() : sha256(user.get("password").getAsString());
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    JsonObject json(HttpExchange ex) throws IOException {
        String body = body(ex);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Sends an HTML page. */
    static void page(HttpExchange ex, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends json, wrapped as {wrap: json} when wrap is given. */
    void send(HttpExchange ex, int status, JsonElement json, String wrap) throws IOException {
        JsonElement out = json;
        if (wrap != null) {
            JsonObject wrapper = new JsonObject();
            wrapper.add(wrap, json);
            out = wrapper;
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream stream = ex.getResponseBody()) {
            stream.write(body);
        }
    }

    void error(HttpExchange ex, int status, String errcode, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", errcode);
        error.addProperty("error", message);
        error.addProperty("service", "backend");
        send(ex, status, error, null);
    }
}
