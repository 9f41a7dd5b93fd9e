package dev.zalvifen.home;

import dev.zalvifen.storage.HomeStorage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the homes of online players in memory; every change is handed to storage as a full snapshot.
 */
public final class HomeManager {

    private final HomeStorage storage;

    /**
     * Concurrent maps because the asynchronous load callback and the command handlers both touch
     * them.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Home>> cache = new ConcurrentHashMap<>();

    /**
     * Players whose join has fired with no quit since. This is not redundant with the cache: homes load asynchronously,
     * so a player can quit while their file is still being read, and the quit has to win that race (see {@link #unload}).
     */
    private final Set<UUID> online = ConcurrentHashMap.newKeySet();

    public HomeManager(HomeStorage storage) {
        this.storage = storage;
    }

    /** PlayerJoinEvent hook. Safe to call again without unloading */
    public void loadFor(UUID playerId) {
        // Marked online before the load starts, so a quit during the read is visible to the
        // callback.
        online.add(playerId);

        storage.load(playerId).thenAccept(loaded -> {
            // Put first, then check. Checking first would let a quit that lands between the check
            // and the put leave a stale entry. A repeated call replaces the cache with the disk
            // contents.
            cache.put(playerId, new ConcurrentHashMap<>(loaded));

            // The player may have quit while the file was reading; their on-disk data is already
            // there, so the entry has to go rather than linger for the rest of the session
            if (!online.contains(playerId)) {
                cache.remove(playerId);
            }
        });
    }

    /** PlayerQuitEvent hook. Nothing is saved; every mutation already persisted itself */
    public void unload(UUID playerId) {
        online.remove(playerId);
        cache.remove(playerId);
    }

    /**
     * The player's cached homes, or {@code null} if they have not finished loading yet.
     * Callers must distinguish this apart from an empty map before mutating.
     */
    public Map<String, Home> homesOf(UUID playerId) {
        return cache.get(playerId);
    }

    /** Stores a home and persists the player's full set */
    public void setHome(UUID playerId, String name, Home home) {
        ConcurrentHashMap<String, Home> homes = cache.get(playerId);
        // Drops the change silently when not loaded; callers check homesOf first.
        if (homes == null) return;

        homes.put(name, home);
        // Storage receives an immutable copy, so later cache edits cannot alter a save in
        // progress.
        storage.save(playerId, Map.copyOf(homes));
    }

    /** @return false if there was no such home */
    public boolean deleteHome(UUID playerId, String name) {
        ConcurrentHashMap<String, Home> homes = cache.get(playerId);

        // A missing name returns false without writing anything.
        if (homes == null || homes.remove(name) == null) return false;

        storage.save(playerId, Map.copyOf(homes));

        return true;
    }

    /**
     * Clearing online as well makes any load still in flight discard its result.
     */
    public void clear() {
        online.clear();
        cache.clear();
    }
}
