/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

public class ListItem {
    public String value;
    public String color;
    public String subvalue;
    public String subcolor;
}
