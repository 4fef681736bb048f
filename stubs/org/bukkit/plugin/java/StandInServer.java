// Stand-in for the Bukkit server (see README), not a rebuild: it creates the plug-in that plugin.yml
// names, enables it, runs each line of standard input as a console command, and disables it at the end.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

public final class StandInServer implements Server, PluginManager {

  private JavaPlugin plugin;

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer();
    JavaPlugin plugin = server.load();
    server.enablePlugin(plugin);
    CommandSender console = new CommandSender() {
      @Override
      public void sendMessage(String message) {
        System.out.println(message);
      }

      @Override
      public String getName() {
        return "CONSOLE";
      }
    };
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = input.readLine()) != null; ) {
      server.dispatchCommand(console, line);
    }
    server.disablePlugin(plugin);
  }

  public JavaPlugin load() throws ReflectiveOperationException {
    String main = new PluginDescriptionFile(JavaPlugin.resource("plugin.yml")).getMain();
    plugin = Class.forName(main).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    plugin.server = this;
    return plugin;
  }

  @Override
  public PluginManager getPluginManager() {
    return this;
  }

  @Override
  public void enablePlugin(Plugin plugin) {
    if (!plugin.isEnabled()) {
      ((JavaPlugin) plugin).enabled = true;
      // An exception from onEnable reaches the caller here, whereas Bukkit's loader catches and
      // logs it.
      plugin.onEnable();
    }
  }

  @Override
  public void disablePlugin(Plugin plugin) {
    if (plugin.isEnabled()) {
      ((JavaPlugin) plugin).enabled = false;
      plugin.onDisable();
    }
  }

  @Override
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().split("\\s+");
    // The lookup is case-sensitive, unlike Bukkit, which lowercases the command label first.
    PluginCommand command = plugin.getCommand(words[0]);
    if (command == null) {
      sender.sendMessage("Unknown command: " + words[0]);
      return false;
    }
    return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }
}
