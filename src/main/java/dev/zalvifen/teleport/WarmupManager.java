package dev.zalvifen.teleport;

import dev.zalvifen.config.Messages;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;

/**
 * Runs the cancellable teleport warmup shared by every request flow.
 *
 * <p>Cancellation comes from outside through {@link #cancel}.
 *
 * <p>Each pending teleport is settled exactly once through a compare-and-set, so a cancel that lands
 * in the same tick the warmup fires can neither double-teleport nor double-cancel.
 */
public final class WarmupManager {

    private final Plugin plugin;
    private final Messages messages;
    /**
     * Keyed by mover UUID, so a mover has at most one warmup in flight.
     */
    private final ConcurrentHashMap<UUID, PendingTeleport> pending = new ConcurrentHashMap<>();

    public WarmupManager(Plugin plugin, Messages messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /**
     * Begins a (possibly zero-second) warmup that will teleport {@code mover} to the destination
     * supplied when it completes.
     *
     * <p>The destination is a {@link Supplier} rather than a fixed {@link Location}, so it is resolved
     * at completion time rather than snapshotted when the warmup starts.
     *
     * @param mover       the player who will be teleported
     * @param destination resolves where they should end up when the warmup completes
     * @param warmupSeconds warmup length in seconds; {@code <= 0} teleports on the next tick
     * @return {@code true} if the warmup was started, {@code false} if scheduling failed or the mover
     *         already has a warmup in flight
     */
    public boolean begin(Player mover, Supplier<Location> destination, int warmupSeconds) {
        UUID moverUuid = mover.getUniqueId();
        PendingTeleport entry = new PendingTeleport(moverUuid, destination);

        // One warmup per mover: a second acceptance while one is in flight must not stack a teleport.
        if (pending.putIfAbsent(moverUuid, entry) != null) {
            messages.send(mover, "teleport-in-progress");
            return false;
        }

        // 20 ticks per second. For example, 3 seconds becomes 60 ticks. The long 20L keeps large
        // values from overflowing.
        long delayTicks = warmupSeconds * 20L;
        // Unregisters the entry if the mover is retired before the task runs.
        Runnable onRetired = () -> pending.remove(moverUuid, entry);
        // runDelayed is used only for delays of at least one tick. A delay of zero or less goes
        // through run instead.
        ScheduledTask task = delayTicks <= 0
                ? mover.getScheduler().run(plugin, scheduled -> fire(entry), onRetired)
                : mover.getScheduler().runDelayed(plugin, scheduled -> fire(entry), onRetired, delayTicks);

        if (task == null) {
            // Scheduling was rejected; the retired callback is not invoked in this case, so unregister
            // explicitly.
            pending.remove(moverUuid, entry);
            return false;
        }

        // Stored after scheduling, so a cancel() that lands before this line sees no task handle.
        entry.task.set(task);

        // If a cancellation raced in between registration and the task handle being stored, cancel the
        // freshly scheduled task instead of leaving it to fire.
        if (entry.settled.get()) {
            task.cancel();
        } else if (delayTicks > 0) {
            // Zero-second warmups teleport without announcing a countdown.
            messages.send(mover, "teleport-warmup", Placeholder.unparsed("seconds", String.valueOf(warmupSeconds)));
        }
        return true;
    }

    private void fire(PendingTeleport entry) {
        // A cancel won the race; bail out without teleporting.
        if (!entry.trySettle()) {
            return;
        }
        // Unregistered before the teleport, so the mover can start a new warmup while this one is
        // still completing.
        pending.remove(entry.moverId, entry);

        Player mover = Bukkit.getPlayer(entry.moverId);
        if (mover == null || !mover.isOnline() || mover.isDead()) {
            return;
        }

        // Runs on the mover's scheduler when the warmup fires, which is when the anchor's location
        // is read.
        Location destination = entry.destination.get();
        if (destination == null || destination.getWorld() == null) {
            // Nowhere sensible to go (e.g. the anchor is offline or dead).
            messages.send(mover, "teleport-destination-invalid");
            return;
        }

        // Close any open inventory view before teleporting.
        mover.closeInventory();
        // The callback runs wherever the teleport future completes. A false or null result counts
        // as a failure.
        mover.teleportAsync(destination, PlayerTeleportEvent.TeleportCause.PLUGIN).whenComplete((done, error) -> {
            if (error != null || done == null || !done) {
                messages.send(mover, "teleport-failed");
                return;
            }
            messages.send(mover, "teleport-success");
        });
    }

    /**
     * Cancels a pending warmup, if any, and notifies the mover with a reason message key.
     *
     * @param moverId the mover whose warmup should be cancelled
     * @param reasonKey a {@link Messages} key describing why it was cancelled, or {@code null} to cancel silently
     * @return {@code true} if a warmup was actually cancelled
     */
    public boolean cancel(UUID moverId, String reasonKey) {
        PendingTeleport entry = pending.get(moverId);
        // Only the caller that wins this CAS cancels, so concurrent cancel triggers cannot double-cancel.
        if (entry == null || !entry.trySettle()) {
            return false;
        }

        // The task can still be null here if cancel() won before begin() stored it. begin() then
        // sees settled and cancels the task itself.
        pending.remove(moverId, entry);
        ScheduledTask task = entry.task.get();
        if (task != null) {
            task.cancel();
        }

        if (reasonKey != null) {
            Player mover = Bukkit.getPlayer(moverId);
            if (mover != null) {
                messages.send(mover, reasonKey);
            }
        }
        return true;
    }

    /** Returns {@code true} if the given mover has an active warmup. */
    public boolean hasPending(UUID moverId) {
        return pending.containsKey(moverId);
    }

    /** Cancels every pending warmup without messaging anyone. */
    public void shutdown() {
        // The key-set view tolerates the removals that cancel() makes during the loop.
        for (UUID moverId : pending.keySet()) {
            cancel(moverId, null);
        }
        // Drops any entries the loop did not reach.
        pending.clear();
    }

    /** A single in-flight warmup: who it moves, where it goes once resolved, and its settle-once latch. */
    private static final class PendingTeleport {
        final UUID moverId;
        final Supplier<Location> destination;
        final AtomicBoolean settled = new AtomicBoolean(false);
        final AtomicReference<ScheduledTask> task = new AtomicReference<>();

        PendingTeleport(UUID moverId, Supplier<Location> destination) {
            this.moverId = moverId;
            this.destination = destination;
        }

        /** Atomic single settle point, so exactly one caller ever acts on a given warmup. */
        boolean trySettle() {
            return settled.compareAndSet(false, true);
        }
    }
}
