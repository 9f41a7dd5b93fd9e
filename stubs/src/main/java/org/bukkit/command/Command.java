// Stand-in for the Paper server and its API, not the real one: a command, known by its plugin.yml name.
package org.bukkit.command;

/** A command; {@link #getName()} is its plugin.yml name, whatever label was typed. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
