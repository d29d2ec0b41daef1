/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.data;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The signed-in user's own data on a room: its tags. */
public class RoomAccountData {
    private final Set<String> tags;

    RoomAccountData(List<String> tags) {
        this.tags = new LinkedHashSet<>(tags);
    }

    public Set<String> getKeys() {
        return tags;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }
}
