/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk;

import android.net.Uri;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.matrix.androidsdk.ssl.Fingerprint;

import java.util.List;

/** Where the chat server is, and once signed in, the credentials for it. */
public class HomeServerConnectionConfig {
    private final Uri homeServerUri;
    private final Uri identityServerUri;
    private final List<Fingerprint> allowedFingerprints;
    private final boolean pin;
    private Credentials credentials;

    /**
     * This stub drops antiVirusServer and leaves fingerprints and pin out of toJson, so fromJson
     * gives none back; the SDK keeps the antivirus address and writes fingerprints and pin to the
     * JSON.
     */
    public HomeServerConnectionConfig(Uri homeServerUri, Uri identityServerUri, String antiVirusServer,
                                      List<Fingerprint> allowedFingerprints, boolean pin) {
        this.homeServerUri = homeServerUri;
        this.identityServerUri = identityServerUri;
        this.allowedFingerprints = allowedFingerprints;
        this.pin = pin;
    }

    public Uri getHomeServerUri() {
        return homeServerUri;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("home_server_url", homeServerUri.toString());
        json.put("identity_server_url", identityServerUri != null ? identityServerUri.toString() : null);
        if (credentials != null) {
            json.put("credentials", new JSONObject(new Gson().toJson(credentials)));
        }
        return json;
    }

    public static HomeServerConnectionConfig fromJson(JSONObject json) throws JSONException {
        String identity = json.optString("identity_server_url", null);
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(
                Uri.parse(json.getString("home_server_url")), identity != null ? Uri.parse(identity) : null,
                null, null, false);
        JSONObject credentials = json.optJSONObject("credentials");
        if (credentials != null) {
            config.setCredentials(new Gson().fromJson(credentials.toString(), Credentials.class));
        }
        return config;
    }
}
