// Stand-in for the Paper server and its API, not the real one: a player's move.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** A move from one location to another; cancelled, the player stays where they were. */
public final class PlayerMoveEvent extends PlayerEvent {

    private final Location from;
    private final Location to;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }

    /** True when the move crosses into another block (or world), not just turns or shifts within one. */
    public boolean hasChangedBlock() {
        return from.getWorld() != to.getWorld()
            || Math.floor(from.getX()) != Math.floor(to.getX())
            || Math.floor(from.getY()) != Math.floor(to.getY())
            || Math.floor(from.getZ()) != Math.floor(to.getZ());
    }
}
