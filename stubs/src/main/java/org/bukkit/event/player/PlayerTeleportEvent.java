// Stand-in for the Paper server and its API, not the real one: only the teleport causes.
package org.bukkit.event.player;

/** Holds why a player teleports. */
public final class PlayerTeleportEvent {

    private PlayerTeleportEvent() {
    }

    /** Why a teleport happens. */
    public enum TeleportCause {
        PLUGIN
    }
}
