package dev.zalvifen.teleport;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player cooldown ends for /tpa and /tpahere, safe to use from several threads.
 */
public final class CooldownTracker {

    /** Wall-clock millis at which each player's cooldown ends. */
    private final ConcurrentHashMap<UUID, Long> endsAt = new ConcurrentHashMap<>();

    /** Seconds left of the player's cooldown, rounded up; 0 when none runs. */
    public long remainingSeconds(UUID playerId) {
        Long end = endsAt.get(playerId);
        long left = end == null ? 0 : end - System.currentTimeMillis();
        // Rounded up, so 200 ms left still reads as 1 second.
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    /** Starts a cooldown of {@code seconds}; 0 or less starts none. */
    public void start(UUID playerId, int seconds) {
        if (seconds > 0) {
            endsAt.put(playerId, System.currentTimeMillis() + seconds * 1000L);
        }
    }

    /** PlayerQuitEvent hook: forgets the player's cooldown. */
    public void clear(UUID playerId) {
        endsAt.remove(playerId);
    }
}
