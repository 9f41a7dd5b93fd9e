/*
 * Checks which events cancel a pending one-second teleport warmup and which do not. Alice sets her
 * home at the spawn, 0.5 64 0.5, then stands at 5 64 5, so a finished /tphome visibly moves her.
 */
package dev.zalvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: what cancels a pending warmup, and what does not. */
class WarmupTest {

    private static final String WARMUP = "[alice] [ZalviFen] Teleporting in 1 seconds; don't move.";

    @TempDir
    Path root;

    @AfterEach
    void stopServers() throws Exception {
        Harness.stopAll();
    }

    private Harness start() throws Exception {
        Harness server = new Harness(root, "tpa-warmup-seconds: 1", "home-warmup-seconds: 1");
        server.run("join alice", "join bob", "wait 0.2", "alice /sethome", "move alice 5 64 5");
        return server;
    }

    @Test
    void movingToAnotherBlockCancelsButMovingWithinItDoesNot() throws Exception {
        Harness server = start();
        // 5.9 64 5.2 is still in block 5 64 5, so the warmup survives, blocks a second /tphome and
        // then completes.
        assertEquals(List.of(WARMUP, "[alice] [ZalviFen] You already have a teleport pending.",
                "[alice] [ZalviFen] Teleported."),
            server.run("alice /tphome", "move alice 5.9 64 5.2", "alice /tphome", "wait 1.2"));
        // She now starts from home at 0.5, and moving to x 1 enters the next block, so the warmup
        // is cancelled and she stays where she moved.
        assertEquals(List.of(WARMUP, "[alice] [ZalviFen] Teleport cancelled: you moved.",
                "[where] alice world 1.0 64.0 0.5"),
            server.run("alice /tphome", "move alice 1 64 0.5", "wait 1.2", "where alice"));
    }

    @Test
    void damageCancelsWithAMessageAndDeathOrQuittingSilently() throws Exception {
        Harness server = start();
        assertEquals(List.of(WARMUP, "[alice] [ZalviFen] Teleport cancelled: you took damage."),
            server.run("alice /tphome", "damage alice", "wait 1.2"));
        // A warmup that death cancelled no longer blocks a new one.
        assertEquals(List.of(WARMUP, WARMUP), server.run("alice /tphome", "die alice", "alice /tphome"));
        // Quitting cancels silently, and the rejoined alice starts a fresh warmup.
        assertEquals(List.of(WARMUP), server.run("quit alice", "join alice", "wait 0.2", "alice /tphome"));
    }

    @Test
    void anAnchorWhoLeftOrDiedMeansNoTeleport() throws Exception {
        Harness server = start();
        String invalid = "[alice] [ZalviFen] The destination is no longer there.";
        // The first five lines are the request, the accept and the warmup. Bob quitting mid-warmup
        // leaves alice where she stood.
        assertEquals(List.of(invalid, "[where] alice world 5.0 64.0 5.0"),
            server.run("alice /tpa bob", "bob /tpaccept", "quit bob", "wait 1.2", "where alice").subList(5, 7));
        // Here bob is the destination of his own /tpahere, and he dies.
        assertEquals(List.of(invalid, "[where] alice world 5.0 64.0 5.0"),
            server.run("join bob", "bob /tpahere alice", "alice /tpaccept", "die bob", "wait 1.2", "where alice")
                .subList(5, 7));
    }
}
