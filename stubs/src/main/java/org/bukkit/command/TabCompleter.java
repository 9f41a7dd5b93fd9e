// Stand-in for the Paper server and its API, not the real one: completes a command's arguments.
package org.bukkit.command;

import java.util.List;

/** Suggests completions for the last argument. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
