// Stand-in for the Paper server and its API, not the real one: runs a command.
package org.bukkit.command;

/** Runs a command; false makes the server show the plugin.yml usage. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
