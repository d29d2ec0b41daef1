/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import java.util.List;

/** Groups of items (the first is the header) and an optional link under them. */
public class ListMessage extends Message {
    public static class Info {
        public List<List<ListItem>> list;
        public String url;
    }

    public Info info;
}
