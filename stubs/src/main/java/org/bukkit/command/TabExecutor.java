// Stand-in for the Paper server and its API, not the real one: runs and completes a command.
package org.bukkit.command;

/** Both a {@link CommandExecutor} and a {@link TabCompleter}. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
