// Stand-in for the Paper server and its API, not the real one: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; the server makes it with the no-argument constructor, then calls {@link #init}. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    /** Host: hands the plugin its server, its plugin.yml name and the loader of its jar. */
    public final void init(Server server, String name, URLClassLoader loader) {
        this.server = server;
        this.name = name;
        this.loader = loader;
        // Log lines go to the server's console, one line each.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                    + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** plugins/&lt;name&gt; under the server's working folder. */
    public File getDataFolder() {
        return new File(new File(server.root(), "plugins"), name);
    }

    /** Copies config.yml out of the plugin jar when the data folder has none. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = FileConfiguration.load(new File(getDataFolder(), "config.yml").toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /** The plugin.yml command of that name, or null. */
    public PluginCommand getCommand(String name) {
        return server.getCommand(name);
    }
}
