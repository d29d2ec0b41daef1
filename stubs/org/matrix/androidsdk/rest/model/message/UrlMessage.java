/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** A link with its preview. */
public class UrlMessage extends Message {
    public static class Info {
        public String title;
        public String description;
        public String source;
        public String domain;
        public String action;
        public String image;
        public String url;
    }

    public Info info;
}
