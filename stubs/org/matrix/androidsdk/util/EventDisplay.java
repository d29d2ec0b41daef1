/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.util;

import android.content.Context;

import com.google.gson.JsonObject;

import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.Event;

/** The text an event shows in a timeline. */
public class EventDisplay {
    private final Event event;
    private final RoomState roomState;

    public EventDisplay(Context context, Event event, RoomState roomState) {
        this.event = event;
        this.roomState = roomState;
    }

    public CharSequence getTextualDisplay() {
        JsonObject content = event.getContentAsJsonObject();
        if ("m.room.encrypted".equals(event.type)) {
            return "** Unable to decrypt: " + (event.getCryptoError() != null ? event.getCryptoError().errcode : "") + " **";
        }
        if (Event.EVENT_TYPE_MESSAGE.equals(event.type)) {
            return content.has("body") ? content.get("body").getAsString() : "";
        }
        if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type)) {
            return roomState.getMemberName(event.stateKey) + " " + content.get("membership").getAsString();
        }
        return event.type;
    }
}
