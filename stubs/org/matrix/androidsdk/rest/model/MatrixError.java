/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model;

/** An error the chat server answered with: a code such as M_FORBIDDEN and its text. */
public class MatrixError {
    public static final String FORBIDDEN = "M_FORBIDDEN";
    public static final String UNKNOWN_TOKEN = "M_UNKNOWN_TOKEN";
    public static final String NOT_FOUND = "M_NOT_FOUND";

    public String errcode;
    public String error;

    public MatrixError(String errcode, String error) {
        this.errcode = errcode;
        this.error = error;
    }

    public String getMessage() {
        return error != null ? error : errcode;
    }

    public String getLocalizedMessage() {
        return getMessage();
    }
}
