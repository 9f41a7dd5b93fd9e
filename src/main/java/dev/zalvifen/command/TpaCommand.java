package dev.zalvifen.command;

import dev.zalvifen.config.Messages;
import dev.zalvifen.config.Settings;
import dev.zalvifen.teleport.CooldownTracker;
import dev.zalvifen.teleport.TeleportRequest;
import dev.zalvifen.teleport.TeleportRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Runs /tpa and /tpahere: checks the sender, the target and the cooldown, then hands the request to
 * the request manager.
 */
public final class TpaCommand implements TabExecutor {

    private final Settings settings;
    private final Messages messages;
    private final CooldownTracker cooldowns;
    private final TeleportRequestManager requests;

    public TpaCommand(Settings settings, Messages messages,
                      CooldownTracker cooldowns, TeleportRequestManager requests) {
        this.settings = settings;
        this.messages = messages;
        this.cooldowns = cooldowns;
        this.requests = requests;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        // No player named: false makes the server show the plugin.yml usage.
        if (args.length == 0) {
            return false;
        }

        // Only online players are found, so an offline name counts as unknown.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            messages.send(player, "player-not-found", Placeholder.unparsed("player", args[0]));
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            messages.send(player, "tpa-self");
            return true;
        }

        long left = cooldowns.remainingSeconds(player.getUniqueId());
        if (left > 0) {
            messages.send(player, "tpa-cooldown", Placeholder.unparsed("seconds", String.valueOf(left)));
            return true;
        }

        // getName is the plugin.yml name, not the typed label, so aliases route to the right type.
        TeleportRequest.Type type = command.getName().equalsIgnoreCase("tpahere")
            ? TeleportRequest.Type.TPAHERE : TeleportRequest.Type.TPA;
        // The cooldown starts only for a request that was really sent, not one refused as busy.
        if (requests.send(player, target, type)) {
            cooldowns.start(player.getUniqueId(), settings.tpaCooldownSeconds());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument completes: the other online players whose names start with it.
        if (args.length != 1) {
            return List.of();
        }
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online != sender && online.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                names.add(online.getName());
            }
        }
        return names;
    }
}
