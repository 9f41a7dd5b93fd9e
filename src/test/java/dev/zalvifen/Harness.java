package dev.zalvifen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;

import standin.Console;

/**
 * Runs the stand-in server in a test folder, loading the plugin from target/classes by its plugin.yml,
 * and feeds it console lines.
 */
final class Harness {

    /** Servers not yet stopped; home saves still queued would race the test folder's deletion. */
    private static final List<Harness> RUNNING = new CopyOnWriteArrayList<>();

    private final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private final Console console;

    /**
     * Each setting "key: value" replaces that key's line of the bundled config.yml, at any depth; a bare
     * "key" drops the line. With no settings the plugin writes its default config.yml itself.
     */
    Harness(Path root, String... settings) throws Exception {
        if (settings.length > 0) {
            String config = Files.readString(Path.of("target/classes/config.yml"));
            for (String setting : settings) {
                String replacement = setting.contains(":") ? "$1" + setting + "\n" : "";
                config = config.replaceFirst("(?m)^( *)" + setting.split(":")[0] + ":.*\n", replacement);
            }
            Files.createDirectories(root.resolve("plugins/ZalviFen"));
            Files.writeString(root.resolve("plugins/ZalviFen/config.yml"), config);
        }
        Server server = new Server(root.toFile(), out::add);
        server.load(Path.of("target/classes"));
        console = new Console(server);
        RUNNING.add(this);
    }

    /** Stops every server a test left running, which waits for their home saves. */
    static void stopAll() throws Exception {
        for (Harness harness : RUNNING) {
            harness.run("stop");
        }
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            console.handle(line);
            if (line.equals("stop")) {
                RUNNING.remove(this);
            }
        }
        return List.copyOf(out);
    }
}
