// Stand-in for the Paper server and its API, not the real one: an online player.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/** One session of a player: made at join, offline for good after quit. */
public final class Player extends CommandSender implements Entity {

    private final UUID id;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private volatile Location location;
    private volatile boolean dead;

    /** The UUID comes from the name, as on an offline-mode server. */
    public Player(String name, Location spawn) {
        super(name);
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = spawn;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(getName()) == this;
    }

    public boolean isDead() {
        return dead;
    }

    /** Host: the player is dead from now on. */
    public void setDead() {
        dead = true;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    /** Host: grants a permission. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public Location getLocation() {
        return location;
    }

    /** Host: the player now stands at {@code location}. */
    public void setLocation(Location location) {
        this.location = location;
    }

    /** The stand-in has no inventories, so there is no view to close. */
    public void closeInventory() {
    }

    public CompletableFuture<Boolean> teleportAsync(Location destination, PlayerTeleportEvent.TeleportCause cause) {
        location = destination;
        return CompletableFuture.completedFuture(true);
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(this);
    }
}
