/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

/** One user's read receipt on an event. */
public class ReceiptData {
    public final String userId;
    public final String eventId;

    public ReceiptData(String userId, String eventId) {
        this.userId = userId;
        this.eventId = eventId;
    }
}
