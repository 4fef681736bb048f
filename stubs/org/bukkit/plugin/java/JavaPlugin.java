// Stand-in for the Bukkit server API (see README): only the members this plug-in, its start and its tests call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

  private final PluginDescriptionFile description = new PluginDescriptionFile(resource("plugin.yml"));
  private final File dataFolder = new File("plugins", description.getName());
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private FileConfiguration config;
  Server server;
  boolean enabled;

  static InputStream resource(String name) {
    return JavaPlugin.class.getClassLoader().getResourceAsStream(name);
  }

  @Override
  public void onEnable() {
  }

  @Override
  public void onDisable() {
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (!file.exists()) {
      try (InputStream stream = resource("config.yml")) {
        Files.createDirectories(dataFolder.toPath());
        Files.copy(stream, file.toPath());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      // Throws when config.yml is missing, unlike Bukkit, which gives an empty configuration
      // holding the jar's defaults.
      try (InputStream stream = new FileInputStream(new File(dataFolder, "config.yml"))) {
        config = new FileConfiguration(new Yaml().load(stream));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }

  public Logger getLogger() {
    // Plain logger named after the plugin, where Bukkit returns a PluginLogger that prefixes
    // messages with the plugin name.
    return Logger.getLogger(description.getName());
  }

  public Server getServer() {
    return server;
  }

  public PluginCommand getCommand(String name) {
    return description.getCommands().containsKey(name) ? commands.computeIfAbsent(name, PluginCommand::new) : null;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }
}
