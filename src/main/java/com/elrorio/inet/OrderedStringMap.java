package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@code Map} with String keys in which {@link #keys()} returns keys
 * in the correct order. Keys will have the order in which they were added
 * unless an explicit order is set by {@link #setOrder}.
 */

public class OrderedStringMap {

  //attributes

  private final Map map = new HashMap();
  private final List order = new ArrayList();

  //methods - map

  /**
   * Get number of objects in this map.
   */

  public int size() {
    return map.size();
  }

  /**
   * Clear the contents of the map.
   */

  public void clear() {
    map.clear();
    order.clear();
  }

  /**
   * Return whether map is empty.
   */

  public boolean isEmpty() {
    return map.isEmpty();
  }

  /**
   * Return whether given key is in the map.
   */

  public boolean containsKey(String key) {
    return map.containsKey(key);
  }

  /**
   * Return whether map contains given value.
   */

  public boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  //methods - keys, values, etc.

  /**
   * Return the keys, in the correct order.
   */

  public String[] keys() {
    return (String[]) order.toArray(new String[order.size()]);
  }

  /**
   * Sets the key order; each key must already be in the map.
   */

  public void setOrder(String keys[]) {
    for (int i = 0; i < keys.length; i++) {
      Assert.isTrue(map.containsKey(keys[i]), keyCheckMessage);
    }
    order.clear();
    order.addAll(Arrays.asList(keys));
  }

  /**
   * Returns a collection of the map values.
   */

  public Collection values() {
    return map.values();
  }

  //methods - object

  /**
   * Gets the object associated with the given key.
   */

  public Object get(String key) {
    return map.get(key);
  }

  /**
   * Puts the value under the given key; a new key is appended to the order.
   */

  public Object put(String key, Object value) {
    Assert.notNull(key);
    Assert.notNull(value);
    if (!order.contains(key)) order.add(key);
    return map.put(key, value);
  }

  /**
   * Removes an object from this map.
   */

  public Object remove(String key) {
    order.remove(key);
    return map.remove(key);
  }

  private static final String keyCheckMessage = unmask(mask(""));

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0xf;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 72;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 15;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
