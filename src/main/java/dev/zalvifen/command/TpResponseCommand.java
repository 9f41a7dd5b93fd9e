package dev.zalvifen.command;

import dev.zalvifen.config.Messages;
import dev.zalvifen.teleport.TeleportRequestManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Runs /tpaccept and /tpdeny on the request addressed to the sender.
 */
public final class TpResponseCommand implements TabExecutor {

    private final Messages messages;
    private final TeleportRequestManager requests;

    public TpResponseCommand(Messages messages, TeleportRequestManager requests) {
        this.messages = messages;
        this.requests = requests;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        // getName is the plugin.yml name, so aliases route to the right case.
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "tpaccept" -> requests.accept(player);
            case "tpdeny" -> requests.deny(player);
            default -> {
            }
        }
        return true;
    }

    /** Neither command takes arguments, so nothing completes. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
