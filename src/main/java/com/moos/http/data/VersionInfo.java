package com.moos.http.data;

/** A release of the app on the update server: its version, what changed and where to get it. */
public class VersionInfo {
    public String version;
    public String remarks;
    public String url;

    @Override
    public String toString() {
        return "VersionInfo{version=" + version + ", url=" + url + "}";
    }
}
