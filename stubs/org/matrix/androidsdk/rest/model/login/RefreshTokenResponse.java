/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.login;

public class RefreshTokenResponse {
    public String accessToken;
    public String refreshToken;
    public String authorization;
    public long expiresIn;
}
