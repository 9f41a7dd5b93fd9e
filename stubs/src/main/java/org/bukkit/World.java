// Stand-in for the Paper server and its API, not the real one: a world, known by name and UID.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A loaded world; its UID comes from its name, so it stays the same across restarts. */
public final class World {

    private final String name;
    private final UUID uid;

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }
}
