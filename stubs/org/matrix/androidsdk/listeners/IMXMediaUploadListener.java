/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.listeners;

/** Hears a media upload. */
public interface IMXMediaUploadListener {
    class UploadStats {
        public String mUploadId;
        /** 0..100 */
        public int mProgress;
    }

    default void onUploadComplete(String uploadId, String contentUri) {}

    default void onUploadError(String uploadId, int serverResponseCode, String serverErrorMessage) {}
}
