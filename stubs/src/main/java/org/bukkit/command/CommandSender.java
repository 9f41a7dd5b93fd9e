// Stand-in for the Paper server and its API, not the real one: whoever runs a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

/** A player or the console; each message it gets is printed as "[name] text". */
public class CommandSender implements Audience {

    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
