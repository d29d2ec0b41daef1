/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.sync;

/** One device the user is signed in on, as the chat server lists it. */
public class DeviceInfo {
    public String device_id;
    public String display_name;
}
