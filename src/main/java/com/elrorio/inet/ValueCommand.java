/*
 * Command that carries one string value, checked by Assert.isValidString when the command is
 * built. It dispatches itself to ListHandler2.onConnectionEvent. The name is labels[1], and the
 * parameter string is labels[0] followed by the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand extends Command {
  private final String value;
  static Class eventClass;

  public ValueCommand(final Session context, final String value) {
    super(context);
    // The check runs before the field is set, so a rejected value never reaches the command.
    Assert.isValidString(value);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String getName() {
    return labels[1];
  }

  public String getParametersString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(labels[0]);
    buffer.append(value);
    return buffer.toString();
  }

  /**
   * The handler is cast, so it must implement ListHandler2 or a ClassCastException follows.
   */
  protected void accept(final EventHandler handler) {
    ((ListHandler2) handler).onConnectionEvent(this);
  }

  /**
   * Wraps the ClassNotFoundException as the cause of a NoClassDefFoundError, so callers need no
   * throws clause.
   */
  static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Index 0 is the prefix for the value and index 1 is the command name.
   */
  private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars(""))};

  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    if (value.length == 1) {
      // Only a one-character string has its character XORed with 0x2c.
      value[0] ^= 0x2c;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      int key;

      // The key repeats every five positions, so index 5 uses key 64 again.
      switch (i % 5) {
        case 0:
          key = 64;
          break;

        case 1:
          key = 104;
          break;

        case 2:
          key = 94;
          break;

        case 3:
          key = 106;
          break;

        default:
          key = 44;
          break;
      }

      value[i] ^= key;
    }
    return new String(value).intern();
  }

    static Class commandClass;
}
