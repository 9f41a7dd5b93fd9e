// Stand-in for the Paper server and its API, not the real one: an event that listeners get.
package org.bukkit.event;

/** Something that happened; a handler may cancel it, which skips ignoreCancelled handlers after it. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
