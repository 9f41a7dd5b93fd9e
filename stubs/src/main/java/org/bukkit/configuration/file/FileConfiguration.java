// Stand-in for the Paper server and its API, not the real one: a YAML file's configuration.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** The whole of a YAML file, read once. */
public final class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** Reads {@code file}; a missing or empty file gives an empty configuration. */
    public static FileConfiguration load(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return new FileConfiguration(Map.of());
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<?, ?> values = new Yaml().load(reader);
            return new FileConfiguration(values == null ? Map.of() : values);
        }
    }
}
