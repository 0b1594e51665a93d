package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event that carries a non-negative index.
 */
public final class IndexedEvent extends Command {
  private final int index;
  static Class cachedClass;

  /**
   * Constructs an <code>IndexedEvent</code> with the underlying connection.
   * 
   * @param connection the connection.
   * @param index the index, must be &gt;= 0.
   */
  public IndexedEvent(Session connection, int index) {
    super(connection);
    Assert.greaterOrEqual(index, 0L, strings[2] + index);
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    return strings[0] + index;
  }

  protected void accept(EventHandler handler) {
    ((IndexedEventHandler) handler).onIndexedEvent(this);
  }

  /**
   * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x4e;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 65;
        break;
      case 1:
        key = 122;
        break;
      case 2:
        key = 22;
        break;
      case 3:
        key = 56;
        break;
      default:
        key = 78;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")) };
}
