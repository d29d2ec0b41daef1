/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** A card of an image with a title and a description. */
public class ImageTextMessage extends Message {
    public static class Info {
        public String image;
        public String title;
        public String desc;
    }

    public Info info;
}
