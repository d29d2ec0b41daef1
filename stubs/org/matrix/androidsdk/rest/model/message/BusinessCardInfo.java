/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** Whose card a BusinessCardMessage carries. */
public class BusinessCardInfo {
    public String user_id;
    public String user_name;
}
