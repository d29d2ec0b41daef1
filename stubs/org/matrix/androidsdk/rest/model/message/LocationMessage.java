/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

public class LocationMessage extends Message {
    public static class Info {
        public String name;
        public String address;
        public double latitude;
        public double longitude;
    }

    public Info info;
}
