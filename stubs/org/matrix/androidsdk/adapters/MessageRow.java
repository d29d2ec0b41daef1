/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.adapters;

import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.Event;

/** One row of a room's timeline: an event with the room's state at it. */
public class MessageRow {
    private Event event;
    private final RoomState roomState;

    public MessageRow(Event event, RoomState roomState) {
        this.event = event;
        this.roomState = roomState;
    }

    public Event getEvent() { return event; }
    public void updateEvent(Event event) { this.event = event; }
    public RoomState getRoomState() { return roomState; }
}
