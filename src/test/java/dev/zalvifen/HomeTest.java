/*
 * Drives the home commands as console lines on a fresh server in a temporary folder, and compares
 * each batch's printed lines exactly. Alice joins with no homes. The restart tests start a second
 * server on the same folder, and that server reads what the first one saved when it stopped.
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

/** Jobs 4 to 7 and 14: /sethome, /tphome, /delhome, their persistence and home name completion. */
class HomeTest {

    @TempDir
    Path root;

    /**
     * A server that a "stop" line already stopped is not stopped twice, because run drops it from
     * the running list.
     */
    @AfterEach
    void stopServers() throws Exception {
        Harness.stopAll();
    }

    private Harness start() throws Exception {
        Harness server = new Harness(root);
        // The wait gives the server some ticks after the join before any command runs.
        server.run("join alice", "wait 0.2");
        return server;
    }

    @Test
    void sethomeSavesUnderALowercasedNameAndSaysUpdatedOnOverwrite() throws Exception {
        Harness server = start();
        // A bare /sethome uses the name home. Base is stored as base, so the third line overwrites
        // it. The dot in bad.name is not an allowed character.
        assertEquals(List.of("[alice] [ZalviFen] Home home set.", "[alice] [ZalviFen] Home base set.",
                "[alice] [ZalviFen] Home base updated.",
                "[alice] [ZalviFen] Home names are 1 to 32 letters, digits, _ or -."),
            server.run("alice /sethome", "alice /sethome Base", "alice /sethome base",
                "alice /sethome bad.name"));
    }

    @Test
    void aNewNamePastMaxHomesNeedsTheBypassButAnOverwriteDoesNot() throws Exception {
        Harness server = start();
        server.run("alice /sethome a", "alice /sethome b", "alice /sethome c");
        // At the default limit of 3, a fourth name is refused. Overwriting c is still allowed, and
        // home.limit.bypass lets d in as a fourth home.
        assertEquals(List.of("[alice] [ZalviFen] You already have the most homes allowed (3).",
                "[alice] [ZalviFen] Home c updated.", "[alice] [ZalviFen] Home d set."),
            server.run("alice /sethome d", "alice /sethome c", "perm alice home.limit.bypass", "alice /sethome d"));
    }

    @Test
    void tphomeTeleportsAfterTheWarmupUnlessBypassed() throws Exception {
        Harness server = start();
        server.run("alice /sethome");
        // Home is the join spawn, 0.5 64 0.5. Alice is still at 8 64 8 after 2.8 seconds and is
        // home by 3.2, past the 3-second warmup.
        assertEquals(List.of("[alice] [ZalviFen] Teleporting in 3 seconds; don't move.",
                "[where] alice world 8.0 64.0 8.0", "[alice] [ZalviFen] Teleported.",
                "[where] alice world 0.5 64.0 0.5"),
            server.run("move alice 8 64 8", "alice /tphome", "wait 2.8", "where alice",
                "wait 0.4", "where alice"));
        assertEquals(List.of("[alice] [ZalviFen] Teleported.", "[where] alice world 0.5 64.0 0.5"),
            server.run("move alice 8 64 8", "perm alice home.warmup.bypass", "alice /tphome", "wait 0.1",
                "where alice"));
    }

    @Test
    void anUnknownNameListsTheHomesOrNone() throws Exception {
        Harness server = start();
        // Homes are listed in sorted order, so zed, which was set first, comes after base.
        assertEquals(List.of("[alice] [ZalviFen] No home named home. Your homes: none"), server.run("alice /tphome"));
        server.run("alice /sethome zed", "alice /sethome base");
        assertEquals(List.of("[alice] [ZalviFen] No home named x. Your homes: base, zed"), server.run("alice /tphome x"));
    }

    @Test
    void delhomeDeletesTheHome() throws Exception {
        Harness server = start();
        server.run("alice /sethome base", "alice /sethome camp");
        // Names are lowercased here too, so BASE removes base.
        assertEquals(List.of("[alice] [ZalviFen] Home base deleted.",
                "[alice] [ZalviFen] No home named base. Your homes: camp"),
            server.run("alice /delhome BASE", "alice /delhome base"));
    }

    @Test
    void homesAreThereAgainAfterARestart() throws Exception {
        // The stop line flushes the saves and ends the first server.
        start().run("alice /sethome base", "alice /sethome camp", "stop");
        assertEquals(List.of("[alice] [ZalviFen] No home named x. Your homes: base, camp"),
            start().run("alice /tphome x"));
    }

    @Test
    void anUnreadableHomeFileIsMovedAsideAndThePlayerStartsWithNone() throws Exception {
        start().run("alice /sethome base", "stop");
        Path homes = root.resolve("plugins/ZalviFen/homes");
        Path file;
        try (var files = Files.list(homes)) {
            file = files.findFirst().orElseThrow();
        }
        Files.writeString(file, "{not json");

        assertEquals(List.of("[alice] [ZalviFen] No home named base. Your homes: none"),
            start().run("alice /tphome base"));
        // Every file left carries the old name plus .corrupt-, so the broken file was renamed and
        // no file is written under its old name.
        try (var files = Files.list(homes)) {
            assertTrue(files.map(Path::getFileName).allMatch(name ->
                name.toString().startsWith(file.getFileName() + ".corrupt-")));
        }
    }

    @Test
    void homeCommandsCompleteThePlayersHomeNames() throws Exception {
        Harness server = start();
        server.run("alice /sethome base", "alice /sethome bed", "alice /sethome camp");
        // A trailing space lists every home, and B matches base and bed regardless of case. A
        // second argument completes nothing.
        assertEquals(List.of("[tab] base, bed, camp", "[tab] base, bed", "[tab] camp", "[tab]"),
            server.run("tab alice /tphome ", "tab alice /delhome B", "tab alice /sethome c", "tab alice /tphome base x"));
    }
}
