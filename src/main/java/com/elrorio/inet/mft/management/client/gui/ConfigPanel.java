/*
 * An editor panel that passes BaseEditorPanel a Class, loaded by name from a key decoded when the
 * class loads, together with the admin flag.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ConfigPanel extends BaseEditorPanel {

  /**
   * Decoded once during static initialization.
   */
  private static final String key = xorToString(xorChars(""));
  /**
   * Loaded on first construction and reused afterwards.
   */
  static Class baseClass;

  public ConfigPanel(EventContext context, boolean admin) {
    super(context, (baseClass == null) ? (baseClass = loadClass(key)) : baseClass, admin);
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
   * cause.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Only a one-character input is changed, XORed with '0' (48).
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '0';
    return chars;
  }

  /**
   * XORs each character with 68, 57, 118, 76 or 48, chosen by index mod 5, and interns the result.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int c = chars[i];
      switch (i % 5) {
      case 0:
        c ^= 68;
        break;
      case 1:
        c ^= 57;
        break;
      case 2:
        c ^= 118;
        break;
      case 3:
        c ^= 76;
        break;
      default:
        c ^= 48;
      }
      chars[i] = (char)c;
    }

    return (new String(chars)).intern();
  }
}
