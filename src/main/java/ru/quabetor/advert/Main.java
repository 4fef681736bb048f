/*
 * Plugin entry point that saves the default config, connects to MySQL and prepares its table on
 * enable, then registers an AdCommand executor; if either database step fails it logs four
 * messages and disables itself. Every log line and the command name come from the messages array,
 * which the static initializer fills once. onDisable closes the connection and logs four more
 * messages.
 */
package ru.quabetor.advert;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

  /**
   * Set only in onEnable, so getInstance returns null until the plugin is enabled.
   */
  private static Main instance;
  private MySQL mySQL;

  // Index table: entries 0..13 evaluate to their own position, entry 14 is the message count
  private static final int[] constants = new int[] {
    (0x7e ^ 0x3f) & ~(9 ^ 0x48),
    " ".length(),
    "  ".length(),
    "   ".length(),
    0x8a ^ 0xbf ^ (0xc ^ 0x3d),
    0xed ^ 0xa6 ^ (0x47 ^ 9),
    0x99 ^ 0x9f,
    0x6c ^ 0x6b,
    0x5c ^ 0x7d ^ (0x2a ^ 3),
    0x38 ^ 0x31,
    0x91 ^ 0x9b,
    73 + 111 - 65 + 9 ^ 2 + 130 - -6 + 1,
    0xac ^ 0xa0,
    0xf8 ^ 0xb6 ^ (0xe1 ^ 0xa2),
    0x27 ^ 0x7f ^ (0x26 ^ 0x70)
  };

  private static final String[] messages;

  static {
    messages = new String[constants[14]];
    // Runs during class loading, so every slot is filled before onEnable reads it; an exception
    // escaping a decoder here fails class loading.
    initMessages();
  }

  private static void initMessages() {
    messages[constants[0]] = decryptDes("", "");
    messages[constants[1]] = decodeXorBase64("", "");
    messages[constants[2]] = decryptDes("", "");
    messages[constants[3]] = decodeXorBase64("", "");
    messages[constants[4]] = decodeXorBase64("", "");
    messages[constants[5]] = decryptDes("", "");
    messages[constants[6]] = decodeXorBase64("", "");
    messages[constants[7]] = decryptDes("", "");
    messages[constants[8]] = decodeXorBase64("", "");
    messages[constants[9]] = decodeXorBase64("", "");
    messages[constants[10]] = decryptWithDigestKey("", "");
    messages[constants[11]] = decodeXorBase64("", "");
    messages[constants[12]] = decryptWithDigestKey("", "");
    messages[constants[13]] = decryptDes("", "");
  }

  @Override
  public void onEnable() {
    instance = this;
    saveDefaultConfig();

    mySQL = new MySQL(this);

    // The && makes createTable run only after connect succeeds; either returning false takes the
    // failure branch.
    if (!(mySQL.connect() && mySQL.createTable())) {
      getLogger().info(messages[constants[0]]);
      getLogger().info(messages[constants[1]]);
      getLogger().info(messages[constants[2]]);
      getLogger().info(messages[constants[3]]);

      // Returning right after disabling keeps the command from being registered without a
      // database.
      getServer().getPluginManager().disablePlugin(this);
      return;
    }

    getCommand(messages[constants[4]]).setExecutor(new AdCommand(this));

    getLogger().info(messages[constants[5]]);
    getLogger().info(messages[constants[6]] + getDescription().getVersion()
                         + messages[constants[7]]);
    getLogger().info(messages[constants[8]]);
    getLogger().info(messages[constants[9]]);
  }

  @Override
  public void onDisable() {
    // Bukkit's disablePlugin also calls onDisable, so this runs after a failed enable too, by
    // which point mySQL already exists.
    mySQL.disconnect();

    getLogger().info(messages[constants[10]]);
    getLogger().info(messages[constants[11]]);
    getLogger().info(messages[constants[12]]);
    getLogger().info(messages[constants[13]]);
  }

  public static Main getInstance() {
    return instance;
  }

  public MySQL getMySQL() {
    return mySQL;
  }

  /**
   * Hashes the key, keeps the first constants[8] bytes as the DES key and decrypts the Base64
   * input in mode constants[2]; any failure prints the trace and returns null, which then fills
   * that message slot.
   */
  private static String decryptDes(String encrypted, String key) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(
          Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]),
          "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(constants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same flow as decryptDes, but uses the whole digest as the key; failures also return null.
   */
  private static String decryptWithDigestKey(String encrypted, String key) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(
          MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
          "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(constants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Base64-decodes the input and XORs each character with the key, wrapping around it, so key "ab"
   * is applied as a, b, a to three characters; a non-empty text needs a non-empty key, and errors
   * are not caught.
   */
  private static String decodeXorBase64(String value, String encKey) {
    byte[] decodedBytes = Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8));
    value = new String(decodedBytes, StandardCharsets.UTF_8);

    StringBuilder decrypted = new StringBuilder();
    char[] keyChars = encKey.toCharArray();
    int keyIndex = constants[0];

    for (char ch : value.toCharArray()) {
      decrypted.append((char)(ch ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
    }

    return String.valueOf(decrypted);
  }

}
