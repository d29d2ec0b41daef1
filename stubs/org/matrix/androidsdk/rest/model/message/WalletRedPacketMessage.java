/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

public class WalletRedPacketMessage extends Message {
    public static class Info {
        public String description;
    }

    public Info info = new Info();
}
