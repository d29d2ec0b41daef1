/* Stand-in for the conference SDK (jitsi-meet-sdk, not on Maven Central): the members this app calls. */
package org.jitsi.meet.sdk;

import java.util.Map;

/** Hears a conference view: joined, left, failed. */
public interface JitsiMeetViewListener {
    void onConferenceJoined(Map<String, Object> data);

    void onConferenceLeft(Map<String, Object> data);

    void onConferenceFailed(Map<String, Object> data);
}
