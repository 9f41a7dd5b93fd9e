// Stand-in for the Paper server and its API, not the real one: the console that runs the stand-in server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Reads console lines (the README lists them) and runs them on the tick thread between ticks.
 * Start: {@code java -jar paper-standin-1.0-server.jar <plugin jar>}, lines on standard input.
 */
public final class Console {

    private final Server server;
    private final CommandSender console = new CommandSender("console");
    private boolean stopped;

    public Console(Server server) {
        this.server = server;
    }

    /** Loads the plugin jar named by the first argument and runs until {@code stop} or end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.load(Path.of(args[0]));
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // End of input stops the server like "stop".
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        while (!console.stopped) {
            server.tick();
            Thread.sleep(50);
            for (String line = lines.poll(); line != null && !console.stopped; line = lines.poll()) {
                console.handle(line);
            }
        }
    }

    /** Runs one console line; a failing line is reported and the server goes on. */
    public void handle(String line) throws Exception {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player(words[1]));
                case "tab" -> server.print(("[tab] " + String.join(", ", server.tabComplete(sender(words[1]),
                    line.substring(line.indexOf('/') + 1)))).trim());
                case "move" -> move(player(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "damage" -> server.getPluginManager().callEvent(new EntityDamageEvent(player(words[1])));
                case "die" -> {
                    Player player = player(words[1]);
                    player.setDead();
                    server.getPluginManager().callEvent(new PlayerDeathEvent(player));
                }
                case "perm" -> player(words[1]).addPermission(words[2]);
                case "where" -> {
                    Location at = player(words[1]).getLocation();
                    server.print("[where] " + words[1] + " " + at.getWorld().getName() + " " + at.getX() + " "
                        + at.getY() + " " + at.getZ());
                }
                case "wait" -> waitSeconds(Double.parseDouble(words[1]));
                case "reload" -> {
                    server.disable();
                    server.enable();
                }
                case "stop" -> {
                    stopped = true;
                    server.disable();
                }
                default -> server.dispatch(sender(words[0]), line.substring(line.indexOf('/') + 1).trim());
            }
        } catch (RuntimeException e) {
            server.print("[console] Could not run \"" + line + "\": " + e);
        }
    }

    /** Keeps ticking for {@code seconds} without reading input. */
    private void waitSeconds(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(50);
            server.tick();
        }
    }

    /** Fires the move; unless a handler cancelled it, the player now stands at the new point. */
    private void move(Player player, double x, double y, double z) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.setLocation(to);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no online player " + name);
        }
        return player;
    }
}
