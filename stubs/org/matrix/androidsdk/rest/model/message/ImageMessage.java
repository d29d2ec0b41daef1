/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class ImageMessage extends Message {
    public String url;
    public ImageInfo info;
    public EncryptedFileInfo file;

    public String getOUrl() { return file != null ? file.url : url; }

    public String getThumbnailUrl() {
        if (info == null) return null;
        return info.thumbnail_file != null ? info.thumbnail_file.url : info.thumbnail_url;
    }
}
