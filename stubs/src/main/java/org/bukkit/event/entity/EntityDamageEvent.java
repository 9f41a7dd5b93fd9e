// Stand-in for the Paper server and its API, not the real one: an entity taking damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Fired when an entity takes damage. */
public final class EntityDamageEvent extends Event {

    private final Entity entity;

    public EntityDamageEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
