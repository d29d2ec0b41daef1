/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import com.google.gson.JsonElement;

/** A marked range of a text body ("@" mention, "#" room signal...) with its value. */
public class Signal {
    public String type;
    public JsonElement val;
    public int start;
    public int end;

    public Signal(String type, JsonElement val, int start, int end) {
        this.type = type;
        this.val = val;
        this.start = start;
        this.end = end;
    }
}
