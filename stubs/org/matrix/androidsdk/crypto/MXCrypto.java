/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.crypto;

import org.matrix.androidsdk.rest.model.Event;

import java.util.ArrayList;
import java.util.List;

/** End-to-end encryption: this stand-in keeps no keys; it records the key requests it is asked for. */
public class MXCrypto {
    private final List<String> requestedEvents = new ArrayList<>();

    public void requestKeysForEvent(Event event) {
        requestedEvents.add(event.eventId);
    }

    public List<String> getRequestedEvents() {
        return new ArrayList<>(requestedEvents);
    }
}
