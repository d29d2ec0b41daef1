/*
 * Parses a ServerList from JSON with Gson and checks each entry's name, address and type. Entries
 * read from JSON have type 0, while a DefaultServer built in code has type 1. A body without a
 * "data" key gives a null list, not an empty one.
 */
package com.alverio.um.modules.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class ServerListTest {

    @Test
    public void serversFromJsonAreOfTypeZeroAndBuiltInOnesOfTypeOne() {
        // The keys server_name and server_address fill the name and address that the getters
        // return.
        List<ServerInfo> servers = new Gson().fromJson(
                "{\"data\":[{\"server_name\":\"Test\",\"server_address\":\"http://127.0.0.1:8080\"}]}",
                ServerList.class).getServers();
        assertEquals(1, servers.size());
        assertEquals("Test", servers.get(0).getServerName());
        assertEquals("http://127.0.0.1:8080", servers.get(0).getServerAddress());
        assertEquals(0, servers.get(0).getServerType());
        assertEquals(1, new DefaultServer("Local", "http://127.0.0.1").getServerType());
    }

    @Test
    public void aListWithoutDataHasNoServers() {
        // With no "data" array the getter returns null, so callers must check for null before
        // iterating.
        assertNull(new Gson().fromJson("{}", ServerList.class).getServers());
    }
}
