// Stand-in for the Paper server and its API, not the real one: static access to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Static access to the one running {@link Server}. */
public final class Bukkit {

    /** Set by the server as it is made. */
    static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static World getWorld(UUID id) {
        return server.getWorld(id);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
