/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.sync;

import java.util.List;

/** The chat server's answer to the devices list: every device the user is signed in on. */
public class DevicesListResponse {
    public List<DeviceInfo> devices;
}
