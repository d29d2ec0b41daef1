/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.listeners;

import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.User;

/** Hears what happens in the session's rooms, on the main thread; override what you need. */
public class MXEventListener {
    public void onLiveEvent(Event event, RoomState roomState) {}
    public void onReceiptEvent(String roomId, java.util.List<String> senderIds) {}
    public void onJoinRoom(String roomId) {}
    public void onNewRoom(String roomId) {}
    public void onLeaveRoom(String roomId) {}
    public void onRoomKick(String roomId) {}
    public void onRoomTagEvent(String roomId) {}
    public void onRoomFlush(String roomId) {}
    public void onInitialSyncComplete(String toToken) {}
    public void onPresenceUpdate(Event event, User user) {}
}
