// Stand-in for the Paper server and its API, not the real one: a section of a YAML configuration.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The keys and values of one YAML mapping; paths are single keys of this mapping. */
public class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /** The keys of this mapping; the plugin asks only for direct children, so {@code deep} is not followed. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    /** The value as text, or {@code def} when it is missing or is a section. */
    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    /** The value as a whole number, or {@code def} when it is not a number. */
    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    /** The nested mapping under {@code path}, or null. */
    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }
}
