package dev.zalvifen.teleport;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.entity.Player;

/**
 * A single teleport request.
 *
 * <p>Expiry is timestamp-based rather than a scheduled task per request. Instances are only ever
 * mutated via {@link #tryConsume()}: the atomic flip there is the single source of truth for
 * "this request is settled", and it guarantees an accept and a deny can never both succeed for the
 * same request.
 */
public final class TeleportRequest {

    public enum Type {
        /** The requester wants to travel to the target. */
        TPA,
        /** The requester wants the target brought to them. */
        TPAHERE
    }

    private final UUID requesterId;
    private final UUID targetId;
    private final String requesterName;
    private final String targetName;
    private final Type type;
    private final long expiresAtMillis;
    private final AtomicBoolean consumed = new AtomicBoolean(false);

    /**
     * Names are copied here so messages can still name either player after they leave the server.
     */
    TeleportRequest(Player requester, Player target, Type type, int expirySeconds) {
        this.requesterId = requester.getUniqueId();
        this.targetId = target.getUniqueId();
        this.requesterName = requester.getName();
        this.targetName = target.getName();
        this.type = type;
        // The 1000L keeps the multiplication in long arithmetic. For example, 60 seconds gives now
        // + 60000 ms. An expiry of zero or less makes the request expired at once.
        this.expiresAtMillis = System.currentTimeMillis() + expirySeconds * 1000L;
    }

    public UUID requesterId() {
        return requesterId;
    }

    public UUID targetId() {
        return targetId;
    }

    public String requesterName() {
        return requesterName;
    }

    public String targetName() {
        return targetName;
    }

    public Type type() {
        return type;
    }

    public boolean isExpired() {
        // Wall-clock based, so a system clock change moves every pending expiry with it.
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /**
     * Atomically claims the right to act on this request.
     *
     * @return {@code true} for exactly one caller; every later call returns {@code false}
     */
    public boolean tryConsume() {
        return consumed.compareAndSet(false, true);
    }
}
