/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.login;

public class RefreshTokenParams {
    public String userId;
    public String refreshToken;

    @Override
    public String toString() {
        return "RefreshTokenParams{userId=" + userId + "}";
    }
}
