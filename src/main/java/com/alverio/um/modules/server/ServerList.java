/*
 * Holds the server entries Gson reads from the JSON "data" array; the list stays null when that
 * key is absent.
 */
package com.alverio.um.modules.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ServerList {

    @SerializedName("data")
    @Nullable
    private ArrayList<ServerInfo> servers;

    @Nullable
    public final ArrayList<ServerInfo> getServers() {
        return servers;
    }
}
