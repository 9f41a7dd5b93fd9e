/*
 * Handles the three home commands for players only. It lowercases and validates a name (default
 * "home"), fetches the player's cached homes, then branches on the registered command name to
 * save, delete or teleport. A null home map means loading is unfinished, and both commands and
 * completion stop there. Saving enforces the configured cap unless the bypass permission is held.
 * Teleporting hands a location supplier to the warmup manager with zero seconds for bypass
 * holders. Not-found replies list the player's existing names in sorted order.
 */
package dev.zalvifen.command;

import dev.zalvifen.config.Messages;
import dev.zalvifen.config.Settings;
import dev.zalvifen.home.Home;
import dev.zalvifen.home.HomeManager;
import dev.zalvifen.teleport.WarmupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Runs /sethome, /tphome and /delhome.
 */
public final class HomeCommand implements TabExecutor {

    /**
     * Checked after lowercasing, so "My_Home" becomes "my_home" and passes, while "my home" or a
     * 33-character name fails.
     */
    private static final Pattern HOME_NAME = Pattern.compile("^[a-z0-9_-]{1,32}$");

    private final Settings settings;
    private final Messages messages;
    private final HomeManager homes;
    private final WarmupManager warmups;

    public HomeCommand(Settings settings, Messages messages,
                             HomeManager homes, WarmupManager warmups) {
        this.settings = settings;
        this.messages = messages;
        this.homes = homes;
        this.warmups = warmups;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }

        // Only the first argument is used; any others are ignored.
        String name = (args.length > 0 ? args[0] : "home").toLowerCase(Locale.ROOT);
        if (!HOME_NAME.matcher(name).matches()) {
            messages.send(player, "invalid-home-name");
            return true;
        }

        UUID playerId = player.getUniqueId();
        Map<String, Home> playerHomes = homes.homesOf(playerId);
        // A null map is distinct from an empty one: empty means loaded with no homes.
        if (playerHomes == null) {
            // The player's homes are still loading from disk.
            messages.send(player, "homes-loading");
            return true;
        }
        TagResolver homeName = Placeholder.unparsed("home", name);

        // Matches on the registered name, not the typed label, so aliases route the same way; the
        // empty default covers names not routed here.
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "sethome" -> {
                boolean exists = playerHomes.containsKey(name);
                // The cap counts only new names. With maxHomes 3 and three homes saved, "/sethome
                // base" for an existing base overwrites it, while "/sethome mine" is refused.
                if (!exists
                        && playerHomes.size() >= settings.maxHomes()
                        && !player.hasPermission("home.limit.bypass")) {
                    messages.send(player, "home-limit",
                        Placeholder.unparsed("limit", String.valueOf(settings.maxHomes())));
                    return true;
                }
                // setHome stores the home in the cache and hands a full snapshot to storage.
                homes.setHome(playerId, name, Home.of(player.getLocation()));
                messages.send(player, exists ? "home-updated" : "home-set", homeName);
            }
            case "delhome" -> {
                // deleteHome returns false when no home has that name, giving the not-found reply.
                if (homes.deleteHome(playerId, name)) {
                    messages.send(player, "home-deleted", homeName);
                } else {
                    messages.send(player, "home-not-found", homeName, homesList(playerHomes));
                }
            }
            case "tphome" -> {
                Home home = playerHomes.get(name);
                if (home == null) {
                    messages.send(player, "home-not-found", homeName, homesList(playerHomes));
                    return true;
                }
                int warmup = player.hasPermission("home.warmup.bypass")
                    ? 0 : settings.homeWarmupSeconds();
                // Passed as a method reference rather than resolved now; toLocation yields null
                // when the world is not loaded by UID or name.
                warmups.begin(player, home::toLocation, warmup);
            }
            default -> {
            }
        }
        return true;
    }

    /** {@code <homes>} placeholder for not-found messages: the sorted home names, inserted unparsed. */
    private TagResolver homesList(Map<String, Home> playerHomes) {
        // The TreeSet sorts the names, so homes "mine" and "base" give "base, mine"; an empty map
        // gives "none".
        String joined = playerHomes.isEmpty() ? "none" : String.join(", ", new TreeSet<>(playerHomes.keySet()));
        return Placeholder.unparsed("homes", joined);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument completes, and non-players get nothing.
        if (args.length != 1 || !(sender instanceof Player player)) {
            return List.of();
        }
        Map<String, Home> playerHomes = homes.homesOf(player.getUniqueId());
        if (playerHomes == null || playerHomes.isEmpty()) {
            return List.of();
        }
        // Lowercased to match the stored names, so "Ba" offers "base".
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (String name : new TreeSet<>(playerHomes.keySet())) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }
}
