/* Stand-in for the conference SDK (jitsi-meet-sdk, not on Maven Central): the members this app calls. */
package org.jitsi.meet.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conference view: a plain dark view. Loading a conference address joins it (the listener hears
 * it on the main thread); leave() leaves it. The addresses in use are kept, as the engine was asked.
 */
public class JitsiMeetView extends FrameLayout {
    private static final List<String> CONFERENCES = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private JitsiMeetViewListener listener;
    private String url;
    private boolean videoMuted;

    public JitsiMeetView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    /** Joins the conference at urlObject's "url"; its "config" bundle may hold startWithVideoMuted. */
    public void loadURLObject(Bundle urlObject) {
        String address = urlObject != null ? urlObject.getString("url") : null;
        Bundle config = urlObject != null ? urlObject.getBundle("config") : null;
        if (address == null) {
            main.post(() -> {
                if (listener != null) {
                    listener.onConferenceFailed(data(null));
                }
            });
            return;
        }
        url = address;
        videoMuted = config != null && config.getBoolean("startWithVideoMuted");
        CONFERENCES.add(address);
        main.post(() -> {
            if (listener != null && url != null) {
                listener.onConferenceJoined(data(address));
            }
        });
    }

    /** Leaves the conference, as its hang-up button does. */
    public void leave() {
        String left = url;
        if (left == null) {
            return;
        }
        url = null;
        CONFERENCES.remove(left);
        main.post(() -> {
            if (listener != null) {
                listener.onConferenceLeft(data(left));
            }
        });
    }

    public void dispose() {
        if (url != null) {
            CONFERENCES.remove(url);
            url = null;
        }
        listener = null;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    /** The conferences joined in this process now, by address. */
    public static List<String> getConferences() {
        return new ArrayList<>(CONFERENCES);
    }

    private static Map<String, Object> data(String address) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", address);
        return data;
    }
}
