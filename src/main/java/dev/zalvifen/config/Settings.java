package dev.zalvifen.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The numeric settings from config.yml, read once at enable; a restart picks up changes.
 */
public record Settings(int requestExpirySeconds, int tpaWarmupSeconds, int homeWarmupSeconds,
                       int tpaCooldownSeconds, int maxHomes) {

    /** Reads the settings; a missing key falls back to the bundled config.yml's default. */
    public static Settings from(FileConfiguration config) {
        return new Settings(
            config.getInt("request-expiry-seconds", 60),
            config.getInt("tpa-warmup-seconds", 3),
            config.getInt("home-warmup-seconds", 3),
            config.getInt("tpa-cooldown-seconds", 30),
            config.getInt("max-homes", 3));
    }
}
