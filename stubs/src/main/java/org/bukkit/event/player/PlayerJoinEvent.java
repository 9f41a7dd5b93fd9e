// Stand-in for the Paper server and its API, not the real one: a player's join.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player joins. */
public final class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
