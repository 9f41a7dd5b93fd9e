// Stand-in for the Paper server and its API, not the real one: anything in a world with a UUID.
package org.bukkit.entity;

import java.util.UUID;

/** An entity; here only players are made. */
public interface Entity {

    UUID getUniqueId();
}
