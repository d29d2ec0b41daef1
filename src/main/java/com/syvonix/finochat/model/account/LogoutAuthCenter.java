/*
 * Holds one access token, which Gson writes under access_token; with no getter, only reflection
 * reads it.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class LogoutAuthCenter {
    @SerializedName("access_token")
    private final String accessToken;

    public LogoutAuthCenter(@NotNull String accessToken) {
        super();
        this.accessToken = accessToken;
    }
}
