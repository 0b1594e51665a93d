/*
 * Command with a fixed decoded name and an empty parameter string, which dispatches itself to a
 * SessionHandler2. loadClass turns a ClassNotFoundException into a NoClassDefFoundError for lazily
 * filled static class fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand extends Command {
  static Class eventClass;
  private static final String commandName = decodeChars(toXorChars(""));

  public NoArgCommand(final Session connection) {
    super(connection);
  }

  public String getName() {
    return commandName;
  }

  public String getParametersString() {
    return "";
  }

  /**
   * The handler is cast, so a handler that does not implement SessionHandler2 causes a
   * ClassCastException.
   */
  protected void accept(final EventHandler handler) {
    ((SessionHandler2) handler).handleSession(this);
  }

  /**
   * Wraps the ClassNotFoundException as the cause of a NoClassDefFoundError. That error is
   * unchecked, so callers need no throws clause.
   */
  static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    // Only a string of exactly one character is changed.
    if (value.length == 1) {
      value[0] ^= 0x5e;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      int key;

      // The key repeats every five positions, so index 5 uses key 100 again.
      switch (i % 5) {
        case 0:
          key = 100;
          break;

        case 1:
          key = 19;
          break;

        case 2:
          key = 81;
          break;

        case 3:
          key = 97;
          break;

        default:
          key = 94;
          break;
      }

      value[i] ^= key;
    }
    return new String(value).intern();
  }

    static Class commandClass;
}
