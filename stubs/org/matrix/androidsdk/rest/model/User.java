/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

public class User {
    public String user_id;
    public String displayname;
    public String avatar_url;
}
