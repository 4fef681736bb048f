// Stand-in for the Bukkit server API (see README): only the members this plug-in, its start and its tests call.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {

  PluginManager getPluginManager();

  boolean dispatchCommand(CommandSender sender, String commandLine);
}
