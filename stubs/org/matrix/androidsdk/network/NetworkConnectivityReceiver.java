/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.network;

import org.matrix.androidsdk.listeners.IMXNetworkEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the connection comes and goes. */
public class NetworkConnectivityReceiver {
    private final List<IMXNetworkEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(IMXNetworkEventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(IMXNetworkEventListener listener) {
        listeners.remove(listener);
    }

    public void onNetworkUpdate(boolean connected) {
        for (IMXNetworkEventListener listener : listeners) {
            listener.onNetworkConnectionUpdate(connected);
        }
    }
}
