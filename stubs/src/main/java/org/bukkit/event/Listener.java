// Stand-in for the Paper server and its API, not the real one: marks a class that holds event handlers.
package org.bukkit.event;

/** A class whose {@link EventHandler} methods get events. */
public interface Listener {
}
