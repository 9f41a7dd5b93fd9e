/*
 * Builds the plugin's services on enable and tears them down on disable. onEnable reads the config
 * into Settings and Messages, creates storage and the home, warmup and request managers, and binds
 * each command name to a shared executor. It then registers the player listener, starts a
 * repeating expiry sweep and loads homes for players already online. onDisable stops the sweep
 * first, clears requests, warmups and homes, and shuts storage down last. Each teardown step is
 * null-checked because onEnable may have failed before assigning every field.
 */
package dev.zalvifen;

import dev.zalvifen.command.HomeCommand;
import dev.zalvifen.command.TpResponseCommand;
import dev.zalvifen.command.TpaCommand;
import dev.zalvifen.config.Messages;
import dev.zalvifen.config.Settings;
import dev.zalvifen.home.HomeManager;
import dev.zalvifen.listener.PlayerListener;
import dev.zalvifen.storage.JsonHomeStorage;
import dev.zalvifen.teleport.CooldownTracker;
import dev.zalvifen.teleport.TeleportRequestManager;
import dev.zalvifen.teleport.WarmupManager;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ZalviFen entrypoint; See each manager for their logic
 */
public final class ZalviFenPlugin extends JavaPlugin {

    private JsonHomeStorage storage;
    private WarmupManager warmupManager;
    private TeleportRequestManager requestManager;
    private HomeManager homeManager;
    /**
     * Kept so onDisable can cancel the repeating task; it runs on the global region scheduler with
     * a 20-tick delay and period, so the first sweep comes one second after enable.
     */
    private ScheduledTask expirySweeper;

    @Override
    public void onEnable() {
        // Config
        saveDefaultConfig();
        Settings settings = Settings.from(getConfig());
        Messages messages = new Messages(getConfig());

        // Services
        CooldownTracker cooldowns = new CooldownTracker();

        // Home files live in a "homes" folder under the plugin's data folder.
        storage = new JsonHomeStorage(getDataFolder().toPath().resolve("homes"), getLogger());
        homeManager = new HomeManager(storage);
        warmupManager = new WarmupManager(this, messages);
        requestManager = new TeleportRequestManager(settings, messages, warmupManager);

        // Commands
        TpaCommand tpa = new TpaCommand(settings, messages, cooldowns, requestManager);
        // The same instance backs both names.
        register("tpa", tpa);
        register("tpahere", tpa);

        TpResponseCommand response = new TpResponseCommand(messages, requestManager);
        register("tpaccept", response);
        register("tpdeny", response);

        HomeCommand home = new HomeCommand(settings, messages, homeManager, warmupManager);
        register("sethome", home);
        register("tphome", home);
        register("delhome", home);

        // Listener
        getServer().getPluginManager().registerEvents(
            new PlayerListener(homeManager, requestManager, warmupManager, cooldowns), this);

        // Once per second: purge expired teleport requests.
        expirySweeper = getServer().getGlobalRegionScheduler().runAtFixedRate(
            this, task -> requestManager.sweepExpired(), 20L, 20L);

        // Covers /reload: players who are already online never fire a join event
        for (Player online : getServer().getOnlinePlayers()) {
            // Besides starting the async load, loadFor marks the player online, which the load
            // relies on to keep its cached result.
            homeManager.loadFor(online.getUniqueId());
        }
    }

    @Override
    public void onDisable() {
        // Stopped first so no further sweep is scheduled while the managers below are cleared.
        if (expirySweeper != null) {
            expirySweeper.cancel();
        }

        if (requestManager != null) {
            requestManager.clear();
        }

        if (warmupManager != null) {
            warmupManager.shutdown();
        }

        if (homeManager != null) {
            homeManager.clear();
        }

        if (storage != null) {
            // Shut down last, after the home cache has been cleared.
            storage.shutdown();
        }
    }

    /** Wires one plugin.yml command to both the executor and the tab completer. */
    private void register(String name, TabExecutor executor) {
        // getCommand returns null for a name absent from plugin.yml, so enabling fails here with a
        // named message rather than later with a bare NullPointerException.
        PluginCommand command = Objects.requireNonNull(getCommand(name),
            () -> "Missing command in plugin.yml: " + name);
        command.setExecutor(executor);
        // TabExecutor is both interfaces, so the one object serves both roles.
        command.setTabCompleter(executor);
    }
}
