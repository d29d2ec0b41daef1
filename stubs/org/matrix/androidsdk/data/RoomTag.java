/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data;

public class RoomTag {
    public static final String ROOM_TAG_FAVOURITE = "m.favourite";
    public static final String ROOM_TAG_LOW_PRIORITY = "m.lowpriority";
}
