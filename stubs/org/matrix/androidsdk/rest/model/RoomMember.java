/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

/** A user's place in a room: joined, invited or gone, with the name and avatar shown there. */
public class RoomMember {
    public static final String MEMBERSHIP_JOIN = "join";
    public static final String MEMBERSHIP_INVITE = "invite";
    public static final String MEMBERSHIP_LEAVE = "leave";

    private final String userId;
    public String displayname;
    public String avatarUrl;
    public String membership;

    public RoomMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() { return userId; }
    public String getName() { return displayname != null ? displayname : userId; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getMembership() { return membership; }
}
