package dev.zalvifen.teleport;

import dev.zalvifen.config.Messages;
import dev.zalvifen.config.Settings;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tracks and resolves {@code /tpa} and {@code /tpahere} requests.
 *
 * <h3>Design</h3>
 * <ul>
 *   <li>Each request gets <em>one</em> {@link TeleportRequest} instance shared by both indexes
 *       ({@code outgoing} by requester, {@code incoming} by target).</li>
 *   <li>Resolution is claimed atomically through {@link TeleportRequest#tryConsume()}, so the
 *       effective mutation is single-winner even when the maps are used from several threads.</li>
 *   <li>{@code ConcurrentHashMap.putIfAbsent} makes each "claim the target/requester slot" a single
 *       atomic step, so concurrent senders can't both succeed in taking the same slot.</li>
 * </ul>
 *
 * <p>Players are recorded as UUIDs and resolved via {@link Bukkit#getPlayer(UUID)} at the moment of use.
 *
 * <p>Every request is settled exactly one of these ways, so none can fire twice:
 *
 * <ol>
 *   <li><b>Accept</b> — {@code tryConsume} claims it, then the warmup runs.
 *   <li><b>Deny</b> — the target explicitly rejects it.
 *   <li><b>Supersede / replace</b> — the target sends a request <em>back</em> to its requester, or the
 *       requester sends a new request, while it is pending; the newer request wins.
 *   <li><b>Expire / quit</b> — {@link #sweepExpired}, a new send to the same target, an accept after
 *       expiry, or {@link #handleQuit} drops it.
 * </ol>
 */
public final class TeleportRequestManager {

    private final Settings settings;
    private final Messages messages;
    private final WarmupManager warmups;

    /**
     * Both maps hold the same instance for a request. A player has at most one outgoing and one
     * incoming request at a time.
     */
    private final ConcurrentHashMap<UUID, TeleportRequest> outgoing = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, TeleportRequest> incoming = new ConcurrentHashMap<>();

    public TeleportRequestManager(Settings settings, Messages messages, WarmupManager warmups) {
        this.settings = settings;
        this.messages = messages;
        this.warmups = warmups;
    }

    /**
     * Tries to send a request from {@code requester} to {@code target}.
     *
     * @param requester the sender
     * @param target    the recipient
     * @param type      {@link TeleportRequest.Type#TPA} or {@link TeleportRequest.Type#TPAHERE}
     * @return {@code true} if the request was recorded and messaged, {@code false} otherwise
     */
    public boolean send(Player requester, Player target, TeleportRequest.Type type) {
        UUID requesterId = requester.getUniqueId();
        UUID targetId = target.getUniqueId();

        // Supersede a pending request *from* the target *back to* the requester, so only the newer
        // request remains pending between the two.
        TeleportRequest reverse = outgoing.get(targetId);
        // Only the caller that wins tryConsume removes and messages. Any other caller has already
        // settled the request.
        if (reverse != null && reverse.targetId().equals(requesterId) && reverse.tryConsume()) {
            removeBoth(reverse);
            // Tell the sender of the superseded request that it was replaced.
            messages.send(target, "request-superseded", Placeholder.unparsed("player", requester.getName()));
        }

        // One outgoing request per player: replace any existing one from this requester and tell its
        // recipient that it was withdrawn.
        TeleportRequest previous = outgoing.get(requesterId);
        if (previous != null && previous.tryConsume()) {
            removeBoth(previous);
            messages.send(requester, "request-replaced", Placeholder.unparsed("player", previous.targetName()));
            Player previousTarget = Bukkit.getPlayer(previous.targetId());
            if (previousTarget != null) {
                messages.send(previousTarget, "request-withdrawn",
                        Placeholder.unparsed("player", requester.getName()));
            }
        }

        // Reap an expired incoming request before checking the slot, so it doesn't block the target
        // until the periodic sweep comes around.
        TeleportRequest stale = incoming.get(targetId);
        // The expiry check comes first, so a request that is still live is never consumed here.
        if (stale != null && stale.isExpired() && stale.tryConsume()) {
            expire(stale);
        }

        // putIfAbsent is atomic: this either claims the target's incoming slot or reports it busy.
        TeleportRequest request = new TeleportRequest(requester, target, type, settings.requestExpirySeconds());
        if (incoming.putIfAbsent(targetId, request) != null) {
            messages.send(requester, "target-busy", Placeholder.unparsed("player", target.getName()));
            return false;
        }

        // Keep outgoing and incoming consistent: roll the incoming claim back if the outgoing slot
        // turns out to be held after all (another thread racing us here).
        if (outgoing.putIfAbsent(requesterId, request) != null) {
            // The two-argument remove drops only this request, never one another thread has since
            // stored for the target.
            incoming.remove(targetId, request);
            messages.send(requester, "request-pending-own");
            return false;
        }

        TagResolver.Single requesterName = Placeholder.unparsed("player", requester.getName());
        TagResolver.Single targetName = Placeholder.unparsed("player", target.getName());
        TagResolver.Single seconds = Placeholder.unparsed("seconds", String.valueOf(settings.requestExpirySeconds()));

        messages.send(requester, "request-sent", targetName, seconds);
        // Only TPA gets the TPA text. Every other type gets the TPAHERE text.
        String receivedKey = type == TeleportRequest.Type.TPA ? "request-received-tpa" : "request-received-tpahere";
        messages.send(target, receivedKey, requesterName, seconds);
        return true;
    }

    /**
     * Accepts the pending request addressed to {@code target} and starts the warmup for whichever
     * player moves.
     */
    public void accept(Player target) {
        UUID targetId = target.getUniqueId();
        // The request is read, not removed. Removal happens only after winning tryConsume, so
        // losing a race leaves the winner's cleanup alone.
        TeleportRequest request = incoming.get(targetId);

        if (request == null) {
            messages.send(target, "no-pending-request");
            return;
        }
        if (request.isExpired()) {
            // Reap it now rather than leaving it to the next sweep.
            if (request.tryConsume()) {
                expire(request);
            }
            messages.send(target, "no-pending-request");
            return;
        }
        if (!request.tryConsume()) {
            // Lost a race with another accept/deny.
            messages.send(target, "no-pending-request");
            return;
        }

        // The request counts as settled from here on, even if the requester is offline or the
        // warmup never starts.
        removeBoth(request);

        Player requester = Bukkit.getPlayer(request.requesterId());
        if (requester == null || !requester.isOnline()) {
            messages.send(target, "request-cancelled-offline", Placeholder.unparsed("player", request.requesterName()));
            return;
        }

        // tpahere teleports the target to the requester, so the *target* moves; tpa moves the requester
        // to the target. Resolve the mover/anchor pair accordingly.
        boolean targetMoves = request.type() == TeleportRequest.Type.TPAHERE;
        Player mover = targetMoves ? target : requester;
        Player anchor = targetMoves ? requester : target;

        // Both players are told. Each message names the other player.
        if (mover.isDead() || anchor.isDead()) {
            messages.send(target, "request-cancelled-dead", Placeholder.unparsed("player", request.requesterName()));
            messages.send(requester, "request-cancelled-dead", Placeholder.unparsed("player", request.targetName()));
            return;
        }

        messages.send(target, "request-accept-confirm", Placeholder.unparsed("player", request.requesterName()));
        messages.send(requester, "request-accepted", Placeholder.unparsed("player", request.targetName()));

        UUID anchorId = anchor.getUniqueId();
        // Bypassing players get a zero-second warmup, which teleports on the next scheduler tick.
        int warmup = mover.hasPermission("teleport.warmup.bypass") ? 0 : settings.tpaWarmupSeconds();
        // Only the anchor's UUID is captured, so the supplier looks the player up again when it
        // runs.
        boolean started = warmups.begin(mover, () -> {
            // The destination is resolved when the warmup *completes*, against the anchor's live
            // position, rather than snapshotted at accept time.
            Player liveAnchor = Bukkit.getPlayer(anchorId);
            return (liveAnchor != null && liveAnchor.isOnline() && !liveAnchor.isDead())
                    ? liveAnchor.getLocation() : null;
        }, warmup);
        // begin fails if the mover already has a warmup or scheduling was rejected. The request is
        // already consumed, so it is not restored.
        if (!started) {
            messages.send(anchor, "request-cancelled-busy", Placeholder.unparsed("player", mover.getName()));
        }
    }

    /** Explicitly denies the pending request addressed to {@code target}. */
    public void deny(Player target) {
        TeleportRequest request = incoming.get(target.getUniqueId());
        if (request == null || !request.tryConsume()) {
            // Either nothing was pending, or we lost a race with accept()/sweepExpired() settling it.
            messages.send(target, "no-pending-request");
            return;
        }

        removeBoth(request);
        messages.send(target, "request-denied-target", Placeholder.unparsed("player", request.requesterName()));

        Player requester = Bukkit.getPlayer(request.requesterId());
        if (requester != null) {
            messages.send(requester, "request-denied-requester", Placeholder.unparsed("player", request.targetName()));
        }
    }

    /**
     * Drops and tells the parties about any request past its timestamp-based expiry. Only walks
     * pending requests.
     */
    public void sweepExpired() {
        if (outgoing.isEmpty()) {
            return;
        }
        // Iterating a ConcurrentHashMap view while expire() removes entries is allowed. It may or
        // may not see changes made during the walk.
        for (TeleportRequest request : outgoing.values()) {
            if (request.isExpired() && request.tryConsume()) {
                expire(request);
            }
        }
    }

    /**
     * Drops every request involving a player who has left the server and notifies the other party
     * if they are still online.
     */
    public void handleQuit(UUID playerId) {
        // Requests the player sent and requests they received are settled independently. Each
        // needs its own tryConsume.
        TeleportRequest out = outgoing.get(playerId);
        if (out != null && out.tryConsume()) {
            removeBoth(out);
            Player target = Bukkit.getPlayer(out.targetId());
            if (target != null) {
                messages.send(target, "request-withdrawn", Placeholder.unparsed("player", out.requesterName()));
            }
        }

        TeleportRequest in = incoming.get(playerId);
        if (in != null && in.tryConsume()) {
            removeBoth(in);
            Player requester = Bukkit.getPlayer(in.requesterId());
            if (requester != null) {
                messages.send(requester, "request-cancelled-offline", Placeholder.unparsed("player", in.targetName()));
            }
        }
    }

    /**
     * Callers must already have won tryConsume on the request.
     */
    private void expire(TeleportRequest request) {
        removeBoth(request);
        Player requester = Bukkit.getPlayer(request.requesterId());
        if (requester != null) {
            messages.send(requester, "request-expired-requester", Placeholder.unparsed("player", request.targetName()));
        }
        Player target = Bukkit.getPlayer(request.targetId());
        if (target != null) {
            messages.send(target, "request-expired-target", Placeholder.unparsed("player", request.requesterName()));
        }
    }

    /** Removes both index entries for a settled request, leaving any newer request untouched. */
    private void removeBoth(TeleportRequest request) {
        // The two-argument remove leaves a newer request under the same key in place.
        outgoing.remove(request.requesterId(), request);
        incoming.remove(request.targetId(), request);
    }

    /** Clears all state without messaging anyone. */
    public void clear() {
        // Pending requests are dropped without being consumed.
        outgoing.clear();
        incoming.clear();
    }

}
