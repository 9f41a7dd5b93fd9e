// Stand-in for the Paper server and its API, not the real one: the host that loads one plugin and ticks it.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: one world, the online players, the tick-driven tasks and the one plugin it loads
 * from a jar (or a class folder) by its plugin.yml.
 */
public final class Server {

    private final File root;
    private final Consumer<String> out;
    private final World world = new World("world");
    /** Keyed by lowercased name; sorted, so the online list has a stable order. */
    private final Map<String, Player> online = new ConcurrentSkipListMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final GlobalRegionScheduler globalScheduler = new GlobalRegionScheduler(this);
    /** plugin.yml commands by name and by alias. */
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private volatile long currentTick;
    private URLClassLoader loader;
    private Map<String, Object> description;
    private JavaPlugin plugin;

    /** A server whose working folder is {@code root}; every printed line goes to {@code out}. */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.server = this;
    }

    /** Prints one console line; callable from any thread. */
    public synchronized void print(String line) {
        out.accept(line);
    }

    /** The working folder, which holds plugins/. */
    public File root() {
        return root;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalScheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public World getWorld(UUID id) {
        return world.getUID().equals(id) ? world : null;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /** The plugin.yml command of that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Queues {@code body} to run {@code delay} ticks from now (at least one), then every
     * {@code period} ticks when that is above zero. A task owned by a player needs them online.
     */
    public ScheduledTask schedule(Player owner, Consumer<ScheduledTask> body, Runnable retired, long delay, long period) {
        if (owner != null && !owner.isOnline()) {
            return null;
        }
        Task task = new Task(owner, body, retired, period);
        task.due = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /** One tick: runs each task that is due, in the order they were queued. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (!task.cancelled && task.due <= currentTick) {
                task.body.accept(task);
                // A repeating task moves past this tick; a one-shot task stays due and is dropped below.
                task.due += task.period;
            }
            if (task.cancelled || task.due <= currentTick) {
                tasks.remove(task);
            }
        }
    }

    /** The player joins at the world's spawn. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5, 0, 0));
        online.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: the quit event sees them still online, then their waiting tasks retire. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        for (Task task : tasks) {
            if (task.owner == player && tasks.remove(task) && !task.cancelled && task.retired != null) {
                task.retired.run();
            }
        }
    }

    /** Reads plugin.yml from the jar or class folder at {@code path}, wires its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load(Path path) throws IOException, ReflectiveOperationException {
        loader = new URLClassLoader(new URL[] {path.toUri().toURL()}, Server.class.getClassLoader());
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, entry) -> {
            Object usage = entry.getOrDefault("usage", "");
            PluginCommand command = new PluginCommand(name, String.valueOf(usage));
            commands.put(name.toLowerCase(Locale.ROOT), command);
            // Aliases may be one name or a list of names.
            Object aliases = entry.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) {
                commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
            }
        });
        enable();
    }

    /** Makes a fresh instance of the plugin's main class and enables it. */
    public void enable() throws ReflectiveOperationException {
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), loader);
        plugin.onEnable();
    }

    /** Disables the plugin and drops its listeners and command executors. */
    public void disable() {
        plugin.onDisable();
        pluginManager.clear();
        for (PluginCommand command : commands.values()) {
            command.setExecutor(null);
            command.setTabCompleter(null);
        }
    }

    /** Runs "name args…" as {@code sender}; the usage is sent when the executor returns false. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    /** The completions of "name args…"; a trailing space completes an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A queued task; {@code due} is the tick it runs at next. */
    private static final class Task implements ScheduledTask {
        final Player owner;
        final Consumer<ScheduledTask> body;
        final Runnable retired;
        final long period;
        volatile long due;
        volatile boolean cancelled;

        Task(Player owner, Consumer<ScheduledTask> body, Runnable retired, long period) {
            this.owner = owner;
            this.body = body;
            this.retired = retired;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
