package dev.zalvifen.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.zalvifen.home.Home;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores each player's homes as a JSON object on disk: {@code <dataFolder>/<uuid>.json}.
 *
 * <p>All I/O runs on a single dedicated background thread, which gives three guarantees:
 * <ul>
 *   <li>the calling thread never touches the disk;</li>
 *   <li>saves for a player apply in submission order;</li>
 *   <li>saves queued at shutdown are given up to ten seconds to flush before the executor is forced down.</li>
 * </ul>
 * Writes go to a temporary file and are moved into place, atomically where supported.
 */
public final class JsonHomeStorage implements HomeStorage {

    /**
     * Shared across all players and the storage thread. HTML escaping is off so characters such as
     * < and & in home names are written as-is.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Home>>() { }.getType();

    private final Path directory;
    private final Logger logger;
    /**
     * One thread runs every load and save, so they run in submission order. The thread is
     * non-daemon and keeps the JVM alive until shutdown() stops the executor.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ZalviFen-Storage");
        thread.setDaemon(false);
        return thread;
    });

    public JsonHomeStorage(Path directory, Logger logger) {
        this.directory = directory;
        this.logger = logger;
    }

    @Override
    public CompletableFuture<Map<String, Home>> load(UUID playerId) {
        try {
            return CompletableFuture.supplyAsync(() -> readFile(playerId), io);
        } catch (RejectedExecutionException e) {
            // Storage already shut down: treat as "no data".
            return CompletableFuture.completedFuture(Map.of());
        }
    }

    @Override
    public CompletableFuture<Void> save(UUID playerId, Map<String, Home> homes) {
        try {
            // The map is serialized when the task runs, not now, so changes made to it before then
            // end up in the file.
            return CompletableFuture.runAsync(() -> writeFile(playerId, homes), io);
        } catch (RejectedExecutionException e) {
            logger.warning("Dropped a home save for " + playerId + ": storage already shut down.");
            return CompletableFuture.completedFuture(null);
        }
    }

    private Map<String, Home> readFile(UUID playerId) {
        Path file = directory.resolve(playerId + ".json");
        if (!Files.isRegularFile(file)) {
            return Map.of();
        }

        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, Home> homes = GSON.fromJson(reader, MAP_TYPE);
            // Gson returns null for an empty file, which becomes an empty map here.
            return homes != null ? homes : Map.of();
        } catch (IOException | JsonParseException e) {
            // Move the corrupt data aside and start fresh; the backup can be recovered by hand.
            logger.log(Level.WARNING, "Unreadable home file " + file.getFileName() + " — backing it up.", e);
            try {
                // The millisecond suffix keeps repeated failures from overwriting one another's
                // backups.
                Files.move(file, file.resolveSibling(file.getFileName() + ".corrupt-" + System.currentTimeMillis()),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
                // Best-effort backup; a failure here must not break the load path.
            }
            return Map.of();
        }
    }

    private void writeFile(UUID playerId, Map<String, Home> homes) {
        try {
            // Called on every write, so a deleted data folder is recreated. It does nothing if the
            // folder exists.
            Files.createDirectories(directory);
            Path file = directory.resolve(playerId + ".json");
            // The temp file sits in the same directory as the target, so the move is a rename
            // within one filesystem.
            Path temp = directory.resolve(playerId + ".json.tmp");

            // The writer is closed, and so flushed, before the move, so only a fully written file
            // replaces the old one.
            try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(homes, MAP_TYPE, writer);
            }
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // The failure is only logged, and the returned future still completes normally.
            logger.log(Level.WARNING, "Failed to save homes for " + playerId, e);
        }
    }

    @Override
    public void shutdown() {
        io.shutdown();
        try {
            // Queued loads and saves get up to ten seconds to finish. Tasks still queued after
            // that are discarded.
            if (!io.awaitTermination(10, TimeUnit.SECONDS)) {
                logger.warning("Timed out flushing home data; forcing storage shutdown.");
                io.shutdownNow();
            }
        } catch (InterruptedException e) {
            io.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
    }
}
