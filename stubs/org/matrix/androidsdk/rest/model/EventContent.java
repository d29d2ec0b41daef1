/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

/** The content of a room member event. */
public class EventContent {
    public String membership;
    public String displayname;
    public String avatar_url;
}
