// Stand-in for the Bukkit server API (see README): only the members this plug-in, its start and its tests call.
package org.bukkit.plugin;

public interface Plugin {

  void onEnable();

  void onDisable();

  boolean isEnabled();
}
