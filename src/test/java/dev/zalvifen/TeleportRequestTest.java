/*
 * Drives teleport requests among alice, bob and carol as console lines, and compares the printed
 * lines exactly. Settings passed to start replace lines of the bundled config.yml, which shortens
 * the expiry or warmup or turns the cooldown off. subList skips the sent and received lines that
 * open an exchange.
 */
package dev.zalvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 12: /tpa, /tpahere, /tpaccept, /tpdeny and the request life cycle. */
class TeleportRequestTest {

    /**
     * Both texts assume the default 60-second expiry.
     */
    private static final String ALICE_TO_BOB_SENT = "[alice] [ZalviFen] Request sent to bob; it expires in 60 seconds.";
    private static final String ALICE_TO_BOB_RECEIVED =
        "[bob] [ZalviFen] alice asks to teleport to you. /tpaccept or /tpdeny within 60 seconds.";

    @TempDir
    Path root;

    private Harness start(String... settings) throws Exception {
        Harness server = new Harness(root, settings);
        server.run("join alice", "join bob", "join carol", "wait 0.2");
        return server;
    }

    @Test
    void tpaIsRefusedUntilItNamesAnotherOnlinePlayerOutsideTheCooldown() throws Exception {
        Harness server = start();
        // With no argument the executor returns false, so the plugin.yml usage is printed. The
        // name lookup is lowercased, so ALICE finds alice herself and is refused.
        assertEquals(List.of("[alice] /tpa <player>",
                "[alice] [ZalviFen] No player named nobody is online.",
                "[alice] [ZalviFen] You can't send a request to yourself."),
            server.run("alice /tpa", "alice /tpa nobody", "alice /tpa ALICE"));
        assertEquals(List.of("[alice] [ZalviFen] No player named bob is online."),
            server.run("quit bob", "alice /tpa bob"));
        // The refusals above started no cooldown, so /tpa Bob goes through, and the next request
        // meets the 30-second default. Completion lists the other online players in name order and
        // matches C regardless of case.
        assertEquals(List.of(ALICE_TO_BOB_SENT, ALICE_TO_BOB_RECEIVED,
                "[alice] [ZalviFen] Wait 30 seconds before sending another request.",
                "[tab] bob, carol", "[tab] carol"),
            server.run("join bob", "alice /tpa Bob", "alice /tpa carol", "tab alice /tpa ", "tab alice /tpahere C"));
    }

    @Test
    void cooldownStartsOnlyWhenARequestIsSent() throws Exception {
        Harness server = start();
        server.run("carol /tpa bob");
        // Bob is busy with carol's request. That refusal starts no cooldown, so alice reaches
        // carol at once.
        assertEquals(List.of("[alice] [ZalviFen] bob already has a pending request.",
                "[alice] [ZalviFen] Request sent to carol; it expires in 60 seconds.",
                "[carol] [ZalviFen] alice asks to teleport to you. /tpaccept or /tpdeny within 60 seconds."),
            server.run("alice /tpa bob", "alice /tpa carol"));
    }

    @Test
    void tpahereBringsTheTargetToTheSender() throws Exception {
        Harness server = start();
        // Bob is the one moved. His warmup bypass lands him on alice's 4 64 4 within 0.2 seconds.
        assertEquals(List.of("[alice] [ZalviFen] Request sent to bob; it expires in 60 seconds.",
                "[bob] [ZalviFen] alice asks you to teleport to them. /tpaccept or /tpdeny within 60 seconds.",
                "[bob] [ZalviFen] You accepted the request from alice.",
                "[alice] [ZalviFen] bob accepted your request.",
                "[bob] [ZalviFen] Teleported.",
                "[where] bob world 4.0 64.0 4.0"),
            server.run("move alice 4 64 4", "perm bob teleport.warmup.bypass", "alice /tpahere bob",
                "bob /tpaccept", "wait 0.2", "where bob"));
    }

    @Test
    void tpacceptMovesTheRequesterToWhereTheTargetIsWhenTheWarmupEnds() throws Exception {
        Harness server = start("tpa-warmup-seconds: 1");
        assertEquals(List.of("[bob] [ZalviFen] You have no pending request."), server.run("bob /tpaccept"));
        // Bob moves after accepting, yet alice lands on 7 64 7 when the one-second warmup ends, so
        // the destination is read at that moment.
        assertEquals(List.of(ALICE_TO_BOB_SENT, ALICE_TO_BOB_RECEIVED,
                "[bob] [ZalviFen] You accepted the request from alice.",
                "[alice] [ZalviFen] bob accepted your request.",
                "[alice] [ZalviFen] Teleporting in 1 seconds; don't move.",
                "[where] alice world 0.5 64.0 0.5",
                "[alice] [ZalviFen] Teleported.",
                "[where] alice world 7.0 64.0 7.0"),
            server.run("alice /tpa bob", "bob /tpaccept", "move bob 7 64 7", "where alice", "wait 1.2", "where alice"));
    }

    @Test
    void tpacceptWithADeadPlayerTellsBoth() throws Exception {
        Harness server = start("tpa-cooldown-seconds: 0");
        // The death is found when bob accepts, and both players are told.
        assertEquals(List.of("[bob] [ZalviFen] The request with alice was cancelled: a player is dead.",
                "[alice] [ZalviFen] The request with bob was cancelled: a player is dead."),
            server.run("alice /tpa bob", "die alice", "bob /tpaccept").subList(2, 4));
    }

    @Test
    void tpdenyTellsBoth() throws Exception {
        Harness server = start();
        // The deny removes the request, so a second deny finds none.
        assertEquals(List.of("[bob] [ZalviFen] You denied the request from alice.",
                "[alice] [ZalviFen] bob denied your request.",
                "[bob] [ZalviFen] You have no pending request."),
            server.run("alice /tpa bob", "bob /tpdeny", "bob /tpdeny").subList(2, 5));
    }

    @Test
    void theSweepExpiresARequestAndTellsBoth() throws Exception {
        Harness server = start("request-expiry-seconds: 1");
        // The 2.2-second wait outlasts the one-second expiry, so the periodic sweep ends the
        // request with no command from either player.
        assertEquals(List.of("[alice] [ZalviFen] Your request to bob expired.",
                "[bob] [ZalviFen] The request from alice expired."),
            server.run("alice /tpa bob", "wait 2.2").subList(2, 4));
    }

    @Test
    void anExpiredRequestIsReapedByAnAcceptOrANewRequest() throws Exception {
        // An expiry of 0 makes each request stale at once, and no cooldown lets alice send twice.
        Harness server = start("request-expiry-seconds: 0", "tpa-cooldown-seconds: 0");
        server.run("alice /tpa bob");
        // The accept reaps the stale request and tells both players, then finds nothing pending.
        assertEquals(List.of("[alice] [ZalviFen] Your request to bob expired.",
                "[bob] [ZalviFen] The request from alice expired.",
                "[bob] [ZalviFen] You have no pending request."),
            server.run("bob /tpaccept"));
        server.run("carol /tpa bob");
        // A new request to bob reaps carol's stale one before it is sent itself.
        assertEquals(List.of("[carol] [ZalviFen] Your request to bob expired.",
                "[bob] [ZalviFen] The request from carol expired.",
                "[alice] [ZalviFen] Request sent to bob; it expires in 0 seconds."),
            server.run("alice /tpa bob").subList(0, 3));
    }

    @Test
    void newerRequestsReplaceSupersedeOrFindTheTargetBusy() throws Exception {
        Harness server = start("tpa-cooldown-seconds: 0");
        server.run("alice /tpa bob");
        // Alice's second request replaces her first, and bob hears it was withdrawn.
        assertEquals(List.of("[alice] [ZalviFen] Your request to bob was replaced.",
                "[bob] [ZalviFen] alice withdrew their request."),
            server.run("alice /tpa carol").subList(0, 2));
        // Carol's own request to alice replaces alice's pending one to carol.
        assertEquals(List.of("[alice] [ZalviFen] carol sent you a request, which replaces yours to them."),
            server.run("carol /tpa alice").subList(0, 1));
        // Alice now holds carol's request, so she is busy for bob.
        assertEquals(List.of("[bob] [ZalviFen] alice already has a pending request."), server.run("bob /tpa alice"));
    }

    @Test
    void aQuitDropsThePlayersRequestsAndTellsTheOtherSide() throws Exception {
        Harness server = start();
        server.run("alice /tpa bob", "bob /tpa carol");
        // Quitting withdraws bob's request to carol and cancels alice's request to him.
        assertEquals(List.of("[carol] [ZalviFen] bob withdrew their request.",
                "[alice] [ZalviFen] bob is no longer online."),
            server.run("quit bob"));
    }
}
