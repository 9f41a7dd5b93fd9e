/*
 * Runs the plugin through its whole life on a fresh server: first enable, command wiring, reload,
 * stop, restart with edited settings, and message texts from config.yml. Each batch's printed
 * lines are compared exactly.
 */
package dev.zalvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 3: start and stop, settings, messages. */
class ZalviFenPluginTest {

    @TempDir
    Path root;

    @AfterEach
    void stopServers() throws Exception {
        Harness.stopAll();
    }

    @Test
    void startWiresEverythingAndStopFlushesHomeSaves() throws Exception {
        Harness server = new Harness(root);
        // With no settings given, the plugin writes its own default config.yml at first enable.
        assertTrue(Files.readString(root.resolve("plugins/ZalviFen/config.yml")).contains("max-homes: 3"));
        for (String command : List.of("tpa", "tpahere", "tpaccept", "tpdeny", "sethome", "tphome", "delhome")) {
            // Each command refuses the console, even with an argument given.
            assertEquals(List.of("[console] [ZalviFen] Only players can use this command."),
                server.run("console /" + command + " bob"));
        }

        // A reload drops requests and warmups, and loads the homes of players who stayed online.
        server.run("join alice", "join bob", "wait 0.2", "alice /sethome base", "move alice 9 64 9",
            "alice /tphome base", "alice /tpa bob");
        // After the reload, 3.2 seconds pass the 3-second warmup, yet alice stays at 9 64 9 and
        // bob has nothing to accept. Her home base still starts a warmup.
        assertEquals(List.of("[bob] [ZalviFen] You have no pending request.", "[where] alice world 9.0 64.0 9.0",
                "[alice] [ZalviFen] Teleporting in 3 seconds; don't move."),
            server.run("reload", "wait 3.2", "bob /tpaccept", "where alice", "alice /tphome base"));

        server.run("alice /sethome other", "stop");
        try (var files = Files.list(root.resolve("plugins/ZalviFen/homes"))) {
            // Only alice has homes, so the one saved file is hers and holds the home set just
            // before stop.
            assertTrue(Files.readString(files.findFirst().orElseThrow()).contains("\"other\""));
        }
    }

    @Test
    void changedSettingsApplyAfterARestart() throws Exception {
        // The first run leaves the plugin's own config.yml, which the settings then replace.
        new Harness(root).run("stop");
        Harness server = new Harness(root, "request-expiry-seconds: 7", "tpa-warmup-seconds: 4",
            "home-warmup-seconds: 2", "tpa-cooldown-seconds: 9", "max-homes: 1");
        server.run("join alice", "join bob", "wait 0.2");

        // Expiry 7, cooldown 9 and tpa warmup 4 each show up in a line.
        assertEquals(List.of("[alice] [ZalviFen] Request sent to bob; it expires in 7 seconds.",
                "[bob] [ZalviFen] alice asks to teleport to you. /tpaccept or /tpdeny within 7 seconds.",
                "[alice] [ZalviFen] Wait 9 seconds before sending another request.",
                "[bob] [ZalviFen] You accepted the request from alice.",
                "[alice] [ZalviFen] bob accepted your request.",
                "[alice] [ZalviFen] Teleporting in 4 seconds; don't move."),
            server.run("alice /tpa bob", "alice /tpa bob", "bob /tpaccept"));
        // A limit of 1 refuses the second home, and the home warmup is 2 seconds.
        assertEquals(List.of("[bob] [ZalviFen] Home a set.",
                "[bob] [ZalviFen] You already have the most homes allowed (1).",
                "[bob] [ZalviFen] Teleporting in 2 seconds; don't move."),
            server.run("bob /sethome a", "bob /sethome b", "bob /tphome a"));
    }

    @Test
    void messagesUseThePrefixSkipEmptyTextsAndNameMissingKeys() throws Exception {
        Harness server = new Harness(root, "prefix: \"<bold>Z></bold> \"", "home-set: \"\"", "home-deleted");
        server.run("join alice", "wait 0.2");

        // An empty home-set text prints nothing at all.
        assertEquals(List.of(), server.run("alice /sethome base"));
        assertEquals(List.of("[alice] Z> Home base updated."), server.run("alice /sethome base"));
        // The dropped home-deleted key is named in a notice that carries the [ZalviFen] prefix,
        // not the configured one.
        assertEquals(List.of("[alice] [ZalviFen] Missing message: home-deleted"), server.run("alice /delhome base"));
    }
}
