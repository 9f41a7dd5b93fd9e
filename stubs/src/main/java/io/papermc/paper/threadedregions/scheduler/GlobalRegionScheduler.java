// Stand-in for the Paper server and its API, not the real one: the scheduler of the global region.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's tick, tied to no player. */
public final class GlobalRegionScheduler {

    private final Server server;

    public GlobalRegionScheduler(Server server) {
        this.server = server;
    }

    /** Runs {@code task} after {@code initialDelayTicks}, then every {@code periodTicks}. */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task,
                                       long initialDelayTicks, long periodTicks) {
        return server.schedule(null, task, null, initialDelayTicks, periodTicks);
    }
}
