package dev.zalvifen.storage;

import dev.zalvifen.home.Home;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Persistence backend for player homes.
 *
 * <p>Reads and writes are asynchronous and return {@link java.util.concurrent.CompletableFuture}s.
 */
public interface HomeStorage {

    /**
     * Loads all homes for a player.
     *
     * @param playerId the player's UUID
     * @return future completing with the player's home map (empty when they have none)
     */
    CompletableFuture<Map<String, Home>> load(UUID playerId);

    /**
     * Persists all homes for a player.
     *
     * @param playerId the player's UUID
     * @param homes    the player's current homes
     * @return future completing once the write attempt has finished
     */
    CompletableFuture<Void> save(UUID playerId, Map<String, Home> homes);

    /** Flushes pending writes and releases any resources. */
    void shutdown();
}
