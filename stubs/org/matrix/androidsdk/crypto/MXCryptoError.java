/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.crypto;

/** Why an event could not be decrypted. */
public class MXCryptoError {
    public static final String UNKNOWN_INBOUND_SESSION_ID_ERROR_CODE = "UNKNOWN_INBOUND_SESSION_ID";

    public final String errcode;

    public MXCryptoError(String errcode) {
        this.errcode = errcode;
    }
}
