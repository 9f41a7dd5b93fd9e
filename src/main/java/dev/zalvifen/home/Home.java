package dev.zalvifen.home;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A saved home position. The world is kept both by UID and by name; the UID is tried first.
 */
public record Home(String world, UUID worldId, double x, double y, double z, float yaw, float pitch) {

    /**
     * The location must have a world; getName on a null world throws.
     */
    public static Home of(Location location) {
        World world = location.getWorld();
        return new Home(world.getName(), world.getUID(),
            location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /** Resolves back to a live location, or {@code null} if the world is not loaded. */
    public Location toLocation() {
        // Either field may be null. The UID is tried first, and the name is the fallback when no
        // world has that UID.
        World resolved = worldId != null ? Bukkit.getWorld(worldId) : null;

        if (resolved == null && world != null) {
            resolved = Bukkit.getWorld(world);
        }

        return resolved == null ? null : new Location(resolved, x, y, z, yaw, pitch);
    }
}
