/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class VideoInfo {
    public Integer w;
    public Integer h;
    public Long duration;
    public String mimetype;
    public String thumbnail_url;
    public ThumbnailInfo thumbnail_info;
    public EncryptedFileInfo thumbnail_file;
}
