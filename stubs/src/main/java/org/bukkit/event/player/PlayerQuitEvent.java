// Stand-in for the Paper server and its API, not the real one: a player's quit.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player quits. */
public final class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
