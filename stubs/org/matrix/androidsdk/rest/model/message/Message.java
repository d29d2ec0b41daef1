/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import java.util.List;

/** The content of an m.room.message event; its msgtype picks the subclass (JsonUtils.toMessage). */
public class Message {
    public static final String MSGTYPE_TEXT = "m.text";
    public static final String MSGTYPE_NOTICE = "m.notice";
    public static final String MSGTYPE_AUDIO = "m.audio";
    public static final String MSGTYPE_IMAGE = "m.image";
    public static final String MSGTYPE_VIDEO = "m.video";
    public static final String MSGTYPE_LOCATION = "m.location";
    public static final String MSGTYPE_URL = "m.url";

    /** Who a bot sends for: shown instead of the sender. */
    public static class ProxyFor {
        public String avatar_url;
        public String display_name;
    }

    public String msgtype;
    public String body;
    public String format;
    public List<Signal> signals;
    public Boolean fullwidth;
    public ProxyFor proxy_for;
    /** Bit flags of the app's messages (1: may hold stock marks, 2: not selectable). */
    public int flags;
}
