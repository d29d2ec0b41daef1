/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class AudioMessage extends Message {
    public static class AudioInfo {
        public String mimetype;
        public Long duration;
        public Long size;
    }

    public String url;
    public AudioInfo info;
    public EncryptedFileInfo file;

    public String getMimeType() {
        return info != null && info.mimetype != null ? info.mimetype : "audio/aac";
    }
}
