/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data.store;

import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.data.RoomSummary;
import org.matrix.androidsdk.rest.model.ReceiptData;

import java.util.Collection;
import java.util.List;

/** What the session knows of its rooms. */
public interface IMXStore {
    Room getRoom(String roomId);

    Collection<Room> getRooms();

    RoomSummary getSummary(String roomId);

    Collection<RoomSummary> getSummaries();

    List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort);
}
