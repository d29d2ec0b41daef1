/*
 * Builds a server entry from a name and address with its type fixed at 1.
 */
package com.alverio.um.modules.server;

import org.jetbrains.annotations.NotNull;

public final class DefaultServer extends ServerInfo {

    public DefaultServer(@NotNull String name,  @NotNull String url) {
        super(name, url, 1);
    }
}
