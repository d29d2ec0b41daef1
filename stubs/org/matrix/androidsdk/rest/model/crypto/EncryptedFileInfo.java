/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.crypto;

/** Where an encrypted attachment lies and how it is typed. */
public class EncryptedFileInfo {
    public String url;
    public String mimetype;
}
