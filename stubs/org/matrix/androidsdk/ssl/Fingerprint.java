/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.ssl;

/** A certificate fingerprint the app trusts. */
public class Fingerprint {
    public final String hashType;
    public final byte[] bytes;

    public Fingerprint(String hashType, byte[] bytes) {
        this.hashType = hashType;
        this.bytes = bytes;
    }
}
