/*
 * Holds a server's name and address, which Gson maps to snake_case JSON keys, plus a type number
 * set at construction; the getters are final, so subclasses cannot change them.
 */
package com.alverio.um.modules.server;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ServerInfo {

    @SerializedName("server_name")
    @NotNull
    private String serverName;

    @SerializedName("server_address")
    @NotNull
    private String serverAddress;

    /**
     * Marked transient, so Gson neither reads nor writes it.
     */
    private final transient int serverType;

    public ServerInfo(@NotNull String name, @NotNull String url, int type) {
        this.serverName = name;
        this.serverAddress = url;
        serverType = type;
    }

    @NotNull
    public final String getServerName() {
        return serverName;
    }

    @NotNull
    public final String getServerAddress() {
        return serverAddress;
    }

    public final int getServerType() {
        return serverType;
    }
}
