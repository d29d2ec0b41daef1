/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class ImageInfo {
    public Integer w;
    public Integer h;
    public String mimetype;
    public Integer rotation;
    public Integer orientation;
    public String thumbnail_url;
    @SerializedName("thumbnail_info")
    public ThumbnailInfo thumbnailInfo;
    public EncryptedFileInfo thumbnail_file;
}
