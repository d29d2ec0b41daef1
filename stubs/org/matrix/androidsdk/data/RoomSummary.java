/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data;

import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;

import java.util.List;

/** A room as a list shows it: its latest event and state, and how much the user hasn't read. */
public class RoomSummary {
    private final String roomId;
    private final Event latestEvent;
    private final RoomState latestState;
    private final int unreadCount;
    private final String readReceiptEventId;

    public RoomSummary(String roomId, String userId) {
        HomeServer server = HomeServer.get();
        this.roomId = roomId;
        this.latestState = server.state(roomId);
        this.readReceiptEventId = server.receipt(roomId, userId);
        List<Event> timeline = server.timeline(roomId);
        Event latest = null;
        int unread = 0;
        for (Event event : timeline) {
            if (event.stateKey == null) {
                latest = event;
                unread = event.sender.equals(userId) ? 0 : unread + 1;
            }
            if (event.eventId.equals(readReceiptEventId)) {
                unread = 0;
            }
        }
        this.latestEvent = latest != null ? latest : timeline.isEmpty() ? null : timeline.get(timeline.size() - 1);
        this.unreadCount = unread;
    }

    public String getRoomId() { return roomId; }
    public Event getLatestReceivedEvent() { return latestEvent; }
    public RoomState getLatestRoomState() { return latestState; }
    public int getUnreadEventsCount() { return unreadCount; }
    public String getReadReceiptEventId() { return readReceiptEventId; }

    public boolean isInvited(String userId) {
        return latestState.getMember(userId) != null && "invite".equals(latestState.getMember(userId).membership);
    }
}
