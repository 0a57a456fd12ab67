// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.*;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private Path configFile;
    private FileConfiguration config;

    // the server's call before onEnable
    public final void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        configFile = dataFolder.toPath().resolve("config.yml");
    }

    public void onEnable() { }
    public void onDisable() { }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public FileConfiguration getConfig() {
        try {
            // Reads the file once, with no jar defaults; a missing file throws, where Bukkit gives
            // an empty configuration.
            if (config == null) config = new FileConfiguration(new Yaml().load(Files.readString(configFile)));
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(configFile.getParent());
            if (Files.notExists(configFile)) Files.copy(in, configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A plain logger, without Bukkit's name prefix.
     */
    public Logger getLogger() { return Logger.getLogger(getName()); }
    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
}
