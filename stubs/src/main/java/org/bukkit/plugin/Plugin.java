// Stand-in for the Paper server and its API, not the real one: a loaded plugin.
package org.bukkit.plugin;

/** A plugin, handed to the schedulers and the plugin manager as the owner of what it registers. */
public interface Plugin {
}
