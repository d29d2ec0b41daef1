/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

public class ThumbnailInfo {
    public Integer w;
    public Integer h;
    public String mimetype;
}
