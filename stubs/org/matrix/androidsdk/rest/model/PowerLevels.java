/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

import java.util.HashMap;
import java.util.Map;

/** Who may do what in a room: each user's level and the level each action needs. */
public class PowerLevels {
    public Map<String, Integer> users = new HashMap<>();
    public int users_default = 0;
    public int events_default = 0;
    public int state_default = 50;
    public int invite = 0;
    public int kick = 50;
    public int ban = 50;
    public int redact = 50;
    public boolean join_group_verify;
    public boolean hide_in_out_channel_notice;
    public boolean only_admin_can_at_all;
    public boolean share_to_WX;

    public int getUserPowerLevel(String userId) {
        Integer level = users.get(userId);
        return level != null ? level : users_default;
    }

    /** The level needed to send this type of event as state. */
    public int minimumPowerLevelForSendingEventAsStateEvent(String eventType) {
        Integer level = events.get(eventType);
        return level != null ? level : state_default;
    }

    /** Levels per event type; the server's rooms let every member set the group call widget. */
    public Map<String, Integer> events = new HashMap<>(java.util.Collections.singletonMap("m.modular.video", 0));
}
