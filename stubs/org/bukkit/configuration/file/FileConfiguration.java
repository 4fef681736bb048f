// Stand-in for the Bukkit server API (see README): only the members this plug-in, its start and its tests call.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

  private final Object root;

  public FileConfiguration(Object root) {
    this.root = root;
  }

  private Object get(String path) {
    if (path == null || path.isEmpty()) {
      return null;
    }
    Object value = root;
    for (String key : path.split("\\.")) {
      value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    }
    return value;
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public int getInt(String path) {
    return get(path) instanceof Number number ? number.intValue() : 0;
  }
}
