/*
 * Checks that /ad with no arguments sends only the usage line and counts as handled, using a
 * sender that records each message in a list.
 */
package ru.quabetor.advert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

class AdCommandTest {

  @Test
  void adWithoutArgumentSendsTheUsageLine() {
    Main plugin = new Main();
    List<String> messages = new ArrayList<>();
    CommandSender sender = new CommandSender() {
      @Override
      public void sendMessage(String message) {
        messages.add(message);
      }

      @Override
      public String getName() {
        return "Steve";
      }
    };

    // The usage branch calls no method on the object that getMySQL returns, so the plugin never
    // has to be enabled here.
    assertTrue(new AdCommand(plugin).onCommand(sender, plugin.getCommand("ad"), "ad", new String[0]));
    assertEquals(List.of("Usage: /ad <url> | /ad list | /ad remove <url>"), messages);
  }
}
