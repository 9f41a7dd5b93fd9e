package dev.zalvifen.listener;

import dev.zalvifen.home.HomeManager;
import dev.zalvifen.teleport.CooldownTracker;
import dev.zalvifen.teleport.TeleportRequestManager;
import dev.zalvifen.teleport.WarmupManager;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Wires player lifecycle events to the managers: joins load homes, quits drop all of the
 * player's pending state, and movement, damage or death cancel a pending warmup.
 */
public final class PlayerListener implements Listener {

    private final HomeManager homes;
    private final TeleportRequestManager requests;
    private final WarmupManager warmups;
    private final CooldownTracker cooldowns;

    public PlayerListener(HomeManager homes, TeleportRequestManager requests,
                          WarmupManager warmups, CooldownTracker cooldowns) {
        this.homes = homes;
        this.requests = requests;
        this.warmups = warmups;
        this.cooldowns = cooldowns;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        homes.loadFor(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // The quitting player's pending state is dropped. The warmup is cancelled with a null key,
        // which sends no message to a departing player.
        requests.handleQuit(id);
        warmups.cancel(id, null);
        cooldowns.clear(id);
        homes.unload(id);               // cache only; every change was already saved
    }

    /**
     * MONITOR with ignoreCancelled reacts only to moves that stand after other plugins have run; a
     * cancelled move never cancels a warmup.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Most move events come from players with nothing pending, so this check returns before
        // the block comparison.
        if (!warmups.hasPending(id)) return;

        // Only a change of block counts as movement; turning the head does not
        if (!event.hasChangedBlock()) return;

        warmups.cancel(id, "teleport-cancelled-moved");
    }

    /**
     * Damage that another plugin cancelled does not interrupt the warmup.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        UUID id = player.getUniqueId();

        // Skip cheaply when no teleport is pending
        if (!warmups.hasPending(id)) return;

        warmups.cancel(id, "teleport-cancelled-damage");
    }

    /**
     * No ignoreCancelled here, so every death event clears a pending warmup.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // cancelled without a message
        warmups.cancel(event.getEntity().getUniqueId(), null);
    }
}
