/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.listeners;

public interface IMXNetworkEventListener {
    void onNetworkConnectionUpdate(boolean isConnected);
}
