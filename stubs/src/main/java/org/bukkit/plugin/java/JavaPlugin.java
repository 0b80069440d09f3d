// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

// A plugin's main class, described by the plugin.yml among its resources
public abstract class JavaPlugin implements Plugin {

    private final PluginDescriptionFile description = new PluginDescriptionFile(getResource("plugin.yml"));
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * Can be built with any class loader, unlike Bukkit, which requires its plugin class loader
     * and throws otherwise.
     */
    public JavaPlugin() {
        for (String name : description.getCommands()) {
            commands.put(name, new PluginCommand());
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        // A plain logger by the plugin's name; Bukkit's plugin logger also prefixes each message
        // with the name.
        return Logger.getLogger(description.getName());
    }

    // Writes the config.yml of the plugin's resources to plugins/<name>/config.yml, unless it is there
    public void saveDefaultConfig() {
        File file = new File("plugins/" + description.getName(), "config.yml");
        if (!file.exists()) {
            try (InputStream in = getResource("config.yml")) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }
}
