/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.login;

import java.util.Map;

/** What a chat login gives: who signed in, where, and the tokens for later requests. */
public class Credentials {
    public String userId;
    public String homeServer;
    public String accessToken;
    public String refreshToken;
    public String deviceId;
    public String authorization;
    /** Seconds the access token lives, counted from refreshTime (milliseconds). */
    public long expiresIn;
    public long refreshTime;
    public Map<String, Object> payload;
}
