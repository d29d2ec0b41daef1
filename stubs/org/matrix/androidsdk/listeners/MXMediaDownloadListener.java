/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.listeners;

import com.google.gson.JsonElement;

/** Hears how a media download ends; override what you need. */
public class MXMediaDownloadListener {
    public void onDownloadComplete(String downloadId) {}
    public void onDownloadError(String downloadId, JsonElement jsonElement) {}
}
