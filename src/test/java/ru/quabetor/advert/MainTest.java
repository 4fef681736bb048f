package ru.quabetor.advert;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.Test;

class MainTest {

  @Test
  void startSavesConfigAndDisablesWhenTheDatabaseCannotBeReached() throws Exception {
    Path config = Path.of("plugins", "advert", "config.yml");
    // Deleting the file first means its presence afterwards proves it was copied during this run.
    Files.deleteIfExists(config);
    StandInServer server = new StandInServer();
    JavaPlugin plugin = server.load();

    server.enablePlugin(plugin);

    assertTrue(Files.exists(config));
    assertSame(plugin, Main.getInstance());
    assertFalse(plugin.isEnabled());
  }
}
