/*
 * Handles the /ad command by choosing a branch from its arguments. No argument, or remove without
 * a target, prints the usage line. list prints each stored advertisement, and remove deletes one
 * that exists. Any other first word is saved as a new advertisement under the sender's name,
 * unless it is already stored. Each branch works through the MySQL object that the plugin returns
 * on this call and reports the result to the sender.
 */
package ru.quabetor.advert;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class AdCommand implements CommandExecutor {

  private final Main plugin;

  public AdCommand(Main plugin) {
    this.plugin = plugin;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    MySQL mySQL = plugin.getMySQL();

    // The remove check runs before args[1] is read, so a bare /ad remove gets the usage line
    // instead of an ArrayIndexOutOfBoundsException.
    if (args.length == 0 || (args[0].equals("remove") && args.length < 2)) {
      sender.sendMessage("Usage: /ad <url> | /ad list | /ad remove <url>");
    } else if (args[0].equals("list")) {
      List<String> advertisements = mySQL.getAllAdvertisements();
      if (advertisements.isEmpty()) {
        sender.sendMessage("There are no advertisements.");
      }
      for (String advertisement : advertisements) {
        sender.sendMessage(advertisement);
      }
    } else if (args[0].equals("remove")) {
      if (mySQL.hasAdvertisement(args[1])) {
        sender.sendMessage(mySQL.removeAdvertisement(args[1])
            ? "Advertisement removed." : "The advertisement could not be removed.");
      } else {
        sender.sendMessage("There is no such advertisement.");
      }
    } else if (mySQL.hasAdvertisement(args[0])) {
      sender.sendMessage("This video is already advertised: " + mySQL.getAdvertisement(args[0]));
    } else {
      // Only args[0] is stored, so for /ad a b the b is dropped, and /ad list b still lists.
      sender.sendMessage(mySQL.saveAdvertisement(args[0], sender.getName())
          ? "Advertisement saved." : "The advertisement could not be saved.");
    }
    // Returning true in every branch stops Bukkit from also sending the usage text from
    // plugin.yml.
    return true;
  }
}
