/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.modules.mediaviewer;

import java.io.Serializable;

/** One medium to show: type 1 an image, 2 a video, and where it is. */
public class MediaViewerData implements Serializable {
    private final int type;
    private final String url;

    public MediaViewerData(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
