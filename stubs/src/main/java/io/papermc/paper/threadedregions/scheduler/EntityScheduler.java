// Stand-in for the Paper server and its API, not the real one: the scheduler that follows one player.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Runs tasks for one player while they are online; their quit retires what is still waiting. */
public final class EntityScheduler {

    private final Player player;

    public EntityScheduler(Player player) {
        this.player = player;
    }

    /** Runs {@code task} on the next tick; null when the player is offline. */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 1);
    }

    /** Runs {@code task} after {@code delayTicks}; null when the player is offline. */
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return Bukkit.getServer().schedule(player, task, retired, delayTicks, 0);
    }
}
