package dev.zalvifen.config;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads every message key from the config's {@code messages} section once and renders it with
 * MiniMessage. {@code <prefix>} from that section is substituted into all messages; call-site resolvers
 * substitute further named placeholders.
 */
public final class Messages {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final Map<String, String> raw;
    private final TagResolver prefix;

    public Messages(FileConfiguration config) {
        Map<String, String> map = new HashMap<>();
        ConfigurationSection section = config.getConfigurationSection("messages");
        if (section != null) {
            // Only the direct children of the messages section become keys.
            for (String key : section.getKeys(false)) {
                map.put(key, section.getString(key, ""));
            }
        }
        // Messages are read once at construction; later config changes are not seen by this
        // instance.
        this.raw = Map.copyOf(map);
        // The prefix is parsed, so its formatting tags render. Call-site placeholders built with
        // unparsed insert text literally. A missing prefix becomes empty.
        this.prefix = Placeholder.parsed("prefix", raw.getOrDefault("prefix", ""));
    }

    /** Sends the message stored under {@code key}, with {@code placeholders} resolved in. */
    public void send(Audience audience, String key, TagResolver... placeholders) {
        String format = raw.get(key);
        if (format == null) {
            // An unknown key produces a plain-text notice naming it instead of throwing.
            audience.sendMessage(Component.text("[ZalviFen] Missing message: " + key));
            return;
        }

        if (format.isEmpty()) {
            return; // empty string in config means "send nothing"
        }

        TagResolver.Builder resolvers = TagResolver.builder().resolver(prefix);
        for (TagResolver placeholder : placeholders) {
            resolvers.resolver(placeholder);
        }
        audience.sendMessage(MINI.deserialize(format, resolvers.build()));
    }
}
