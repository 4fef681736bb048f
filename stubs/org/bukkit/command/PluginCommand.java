// Stand-in for the Bukkit server API (see README): only the members this plug-in, its start and its tests call.
package org.bukkit.command;

public final class PluginCommand extends Command {

  private CommandExecutor executor;

  public PluginCommand(String name) {
    super(name);
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }

  @Override
  public boolean execute(CommandSender sender, String commandLabel, String[] args) {
    if (executor == null) {
      sender.sendMessage("Command /" + getName() + " has no executor");
      return false;
    }
    return executor.onCommand(sender, this, commandLabel, args);
  }
}
