/*
 * Part of the backend stand-in (see BackendServer): the contacts API, under /api/v1/contacts, over
 * the seed's "contacts": the organisation tree and its members, friendships (with remarks and the
 * direct room), external contacts. Friendships change with the calls that change them: a friend
 * invitation is a direct room on the chat server the invited person is invited into, and their
 * joining it makes the friendship, with that room. The data starts again from the seed whenever the
 * chat server stand-in does (a new deployment).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.RoomMember;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Contacts {
    private final BackendServer server;
    private Object deployment;
    private JsonObject data;
    /** Friendships as pairs of chat ids, with their direct room: [a, b, room]. */
    private final List<String[]> friendships = new ArrayList<>();
    /** Friend invitations sent: [from, to, the direct room "to" is invited into]. */
    final List<String[]> invitations = new ArrayList<>();

    Contacts(BackendServer server) {
        this.server = server;
    }

    /** Answers path (what follows "contacts") for the signed-in user me. */
    synchronized void handle(HttpExchange ex, String path, String me) throws IOException {
        load();
        Map<String, String> q = BackendServer.query(ex.getRequestURI().getRawQuery());
        if (path.isEmpty()) {
            server.send(ex, 200, business(me), null);
        } else if (path.startsWith("/organizations/")) {
            JsonObject org = organization(path.substring(path.lastIndexOf('/') + 1));
            if (org == null) {
                server.error(ex, 404, "M_NOT_FOUND", "no such organization");
                return;
            }
            server.send(ex, 200, level(org), null);
        } else if (path.startsWith("/types/")) {
            server.send(ex, 200, ofType(me, path.substring("/types/".length()), q.get("botType")), null);
        } else if (path.equals("/search")) {
            server.send(ex, 200, search(q.getOrDefault("q", ""), q.get("type"), q.getOrDefault("id", "-1")), null);
        } else if (path.equals("/friends/delete")) {
            String other = BackendServer.string(server.json(ex), "userId");
            if (!friendships.removeIf(pair -> isPair(pair, me, other))) {
                server.error(ex, 404, "M_NOT_FOUND", "not a friend");
                return;
            }
            server.send(ex, 200, new JsonObject(), null);
        } else if (path.equals("/friends/invite")) {
            JsonObject invitation = server.json(ex);
            String to = BackendServer.string(invitation, "toUserId");
            if (!me.equals(BackendServer.string(invitation, "fromUserId")) || to == null || HomeServer.get().user(to) == null) {
                server.error(ex, 400, "M_INVALID_PARAM", "no such user");
                return;
            }
            String room = HomeServer.get().createRoom(me, null, true, Collections.singletonList(to), null);
            invitations.add(new String[]{me, to, room});
            server.send(ex, 200, new JsonObject(), null);
        } else if (path.equals("/tags") && ex.getRequestMethod().equals("GET")) {
            server.send(ex, 200, tags(me), null);
        } else if (path.equals("/tags")) {
            JsonObject tags = data.getAsJsonObject("tags");
            String local = me.substring(1, me.indexOf(':'));
            if (!tags.has(local)) {
                JsonObject mine = new JsonObject();
                mine.add("sys", new JsonArray());
                mine.add("cust", new JsonArray());
                tags.add(local, mine);
            }
            JsonArray tag = new JsonArray();
            tag.add(BackendServer.string(server.json(ex), "tag"));
            tag.add(new JsonArray());
            tags.getAsJsonObject(local).getAsJsonArray("cust").add(tag);
            server.send(ex, 200, new JsonObject(), null);
        } else {
            server.error(ex, 404, "M_NOT_FOUND", "no such endpoint: contacts" + path);
        }
    }

    /** The seed's contacts again when the chat server was started afresh. */
    private void load() {
        if (deployment == HomeServer.get()) {
            return;
        }
        deployment = HomeServer.get();
        data = server.seed.getAsJsonObject("contacts").deepCopy();
        friendships.clear();
        invitations.clear();
        for (JsonElement element : data.getAsJsonArray("friends")) {
            JsonArray pair = element.getAsJsonArray();
            friendships.add(new String[]{id(pair.get(0).getAsString()), id(pair.get(1).getAsString()),
                    pair.size() > 2 ? pair.get(2).getAsString() : null});
        }
        HomeServer.get().addListener(this::accepted);
    }

    /** An invited person joining the invitation's direct room makes the friendship, with that room. */
    private synchronized void accepted(Event event) {
        JsonElement membership = event.getContentAsJsonObject().get("membership");
        if (!Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) || membership == null
                || !RoomMember.MEMBERSHIP_JOIN.equals(membership.getAsString())) {
            return;
        }
        for (String[] invitation : invitations) {
            if (invitation[1].equals(event.stateKey) && invitation[2].equals(event.roomId)) {
                invitations.remove(invitation);
                friendships.add(invitation);
                return;
            }
        }
    }

    /** A seed user's chat id; ids already in chat form stay. */
    private String id(String user) {
        return HomeServer.get().userId(user);
    }

    private static boolean isPair(String[] pair, String a, String b) {
        return pair[0].equals(a) && pair[1].equals(b) || pair[0].equals(b) && pair[1].equals(a);
    }

    private static boolean isBot(String fcid) {
        return fcid.substring(1).startsWith("bot");
    }

    private String name(String fcid) {
        if (HomeServer.get().user(fcid) != null) {
            return HomeServer.get().user(fcid).displayname;
        }
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("external").entrySet()) {
            for (JsonElement user : list.getValue().getAsJsonArray()) {
                if (user.getAsJsonArray().get(0).getAsString().equals(fcid)) {
                    return user.getAsJsonArray().get(1).getAsString();
                }
            }
        }
        return fcid.substring(1, fcid.indexOf(':'));
    }

    /** The contacts tab: top organisations, friends, external contacts. */
    private JsonObject business(String me) {
        JsonObject business = new JsonObject();
        JsonArray groups = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject org = element.getAsJsonObject();
            if (!org.has("parent")) {
                JsonObject group = new JsonObject();
                group.addProperty("id", org.get("id").getAsString());
                group.addProperty("type", org.get("type").getAsString());
                group.addProperty("name", org.get("name").getAsString());
                groups.add(group);
            }
        }
        business.add("CustomContacts", groups);
        JsonObject remarks = data.getAsJsonObject("remarks").getAsJsonObject(me.substring(1, me.indexOf(':')));
        JsonArray friends = new JsonArray();
        for (String[] pair : friendships) {
            if (pair[0].equals(me) || pair[1].equals(me)) {
                String other = pair[0].equals(me) ? pair[1] : pair[0];
                JsonObject friend = new JsonObject();
                friend.addProperty("toFcid", other);
                friend.addProperty("name", name(other));
                String local = other.substring(1, other.indexOf(':'));
                if (remarks != null && remarks.has(local)) {
                    friend.addProperty("remark", remarks.get(local).getAsString());
                }
                friend.addProperty("isBot", isBot(other));
                friend.addProperty("roomId", pair[2]);
                friends.add(friend);
            }
        }
        business.add("RCSContacts", friends);
        JsonArray external = new JsonArray();
        JsonElement mine = data.getAsJsonObject("external").get(me.substring(1, me.indexOf(':')));
        if (mine != null) {
            for (JsonElement user : mine.getAsJsonArray()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("fcid", user.getAsJsonArray().get(0).getAsString());
                entry.addProperty("name", user.getAsJsonArray().get(1).getAsString());
                external.add(entry);
            }
        }
        business.add("ExternalContacts", external);
        return business;
    }

    private JsonObject organization(String id) {
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String type(JsonObject org) {
        return org.has("type") ? org.get("type").getAsString() : type(organization(org.get("parent").getAsString()));
    }

    /** A member row: [user, rank, topTime, state] of the seed. */
    private JsonObject member(JsonArray seeded) {
        JsonObject user = new JsonObject();
        String fcid = id(seeded.get(0).getAsString());
        user.addProperty("fcid", fcid);
        user.addProperty("name", name(fcid));
        user.addProperty("rank", seeded.size() > 1 ? seeded.get(1).getAsInt() : 0);
        user.addProperty("topTime", seeded.size() > 2 ? seeded.get(2).getAsLong() : 0);
        user.addProperty("state", seeded.size() > 3 ? seeded.get(3).getAsInt() : 0);
        return user;
    }

    /** One level: the organisation's direct branches and its members. */
    private JsonObject level(JsonObject org) {
        JsonObject level = new JsonObject();
        JsonArray branches = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject child = element.getAsJsonObject();
            if (child.has("parent") && child.get("parent").getAsString().equals(org.get("id").getAsString())) {
                JsonObject branch = new JsonObject();
                branch.addProperty("id", child.get("id").getAsString());
                branch.addProperty("type", type(child));
                branch.addProperty("name", child.get("name").getAsString());
                branch.addProperty("rank", child.has("rank") ? child.get("rank").getAsInt() : 0);
                branches.add(branch);
            }
        }
        JsonArray users = new JsonArray();
        for (JsonElement seeded : org.getAsJsonArray("members")) {
            users.add(member(seeded.getAsJsonArray()));
        }
        level.add("branches", branches);
        level.add("users", users);
        if (org.has("sortBy")) {
            level.addProperty("sortBy", org.get("sortBy").getAsString());
        }
        return level;
    }

    /** Everything of a type as one level: for "mybots", the user's bots ("friend") or all bots. */
    private JsonObject ofType(String me, String type, String botType) {
        Set<String> ids = new LinkedHashSet<>();
        if (type.equals("mybots")) {
            if ("friend".equals(botType)) {
                for (String[] pair : friendships) {
                    String other = pair[0].equals(me) ? pair[1] : pair[1].equals(me) ? pair[0] : null;
                    if (other != null && isBot(other)) {
                        ids.add(other);
                    }
                }
            } else {
                for (JsonElement user : server.seed.getAsJsonArray("users")) {
                    if (isBot(id(user.getAsJsonObject().get("id").getAsString()))) {
                        ids.add(id(user.getAsJsonObject().get("id").getAsString()));
                    }
                }
            }
        } else {
            for (JsonElement element : data.getAsJsonArray("organizations")) {
                if (type(element.getAsJsonObject()).equals(type)) {
                    for (JsonElement seeded : element.getAsJsonObject().getAsJsonArray("members")) {
                        ids.add(id(seeded.getAsJsonArray().get(0).getAsString()));
                    }
                }
            }
        }
        JsonArray users = new JsonArray();
        for (String id : ids) {
            JsonArray seeded = new JsonArray();
            seeded.add(id);
            users.add(member(seeded));
        }
        JsonObject level = new JsonObject();
        level.add("branches", new JsonArray());
        level.add("users", users);
        return level;
    }

    /** Members of the organisation id and its branches (id "-1": of every organisation of type) whose name or id holds query. */
    private JsonArray search(String query, String type, String id) {
        Set<String> scope = new LinkedHashSet<>();
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject org = element.getAsJsonObject();
            if (id.equals("-1") ? type == null || type.isEmpty() || type(org).equals(type) : within(org, id)) {
                for (JsonElement seeded : org.getAsJsonArray("members")) {
                    scope.add(id(seeded.getAsJsonArray().get(0).getAsString()));
                }
            }
        }
        JsonArray found = new JsonArray();
        String needle = query.toLowerCase();
        for (String fcid : scope) {
            if (name(fcid).toLowerCase().contains(needle) || fcid.substring(1, fcid.indexOf(':')).contains(needle)) {
                JsonObject person = new JsonObject();
                person.addProperty("fcid", fcid);
                person.addProperty("name", name(fcid));
                found.add(person);
            }
        }
        return found;
    }

    /** True when org is the organisation id or one of its branches, at any depth. */
    private boolean within(JsonObject org, String id) {
        if (org.get("id").getAsString().equals(id)) {
            return true;
        }
        return org.has("parent") && within(organization(org.get("parent").getAsString()), id);
    }

    /** The user's tags: system ones (type 2) and their own (type 1), each with its users. */
    private JsonObject tags(String me) {
        JsonObject all = new JsonObject();
        JsonObject mine = data.getAsJsonObject("tags").getAsJsonObject(me.substring(1, me.indexOf(':')));
        String[][] kinds = {{"sys", "2"}, {"cust", "1"}};
        for (String[] kind : kinds) {
            JsonArray list = new JsonArray();
            for (JsonElement seeded : mine != null ? mine.getAsJsonArray(kind[0]) : new JsonArray()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag", seeded.getAsJsonArray().get(0).getAsString());
                JsonArray users = new JsonArray();
                for (JsonElement user : seeded.getAsJsonArray().get(1).getAsJsonArray()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("toFcid", id(user.getAsString()));
                    entry.addProperty("name", name(id(user.getAsString())));
                    users.add(entry);
                }
                tag.add("result", users);
                tag.addProperty("type", Integer.parseInt(kind[1]));
                list.add(tag);
            }
            all.add(kind[0], list);
        }
        return all;
    }
}
