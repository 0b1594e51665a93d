/*
 * A Command holding one string value, which is checked with Assert.isValidString and dispatched
 * through accept to a PathCommandHandler's onEvent. Its name and the label printed before the
 * value come from the STRINGS table.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathCommand2 extends Command {

  private final String value;
  static Class commandClass;
  private static final String[] STRINGS = {unmask(""), unmask("")};

  public PathCommand2(Session session, String pValue) {
    super(session);
    Assert.isValidString(pValue);
    value = pValue;
  }

  public String getValue() {
    return value;
  }

  public String getName() {
    // Here index 0 is the name and index 1 is the label, the reverse of NameCommand's table. Keep
    // the indexes in step if the table changes.
    return STRINGS[0];
  }

  public String getParametersString() {
    // The label is followed directly by the value, with no separator added.
    return STRINGS[1]
      + value;
  }

  /**
   * The handler must implement PathCommandHandler, otherwise the cast throws ClassCastException.
   */
  protected void accept(EventHandler pH) {
    ((PathCommandHandler)pH).onEvent(this);
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as its
   * cause.
   */
  static Class loadClass(String pName) {
    try {
      return Class.forName(pName);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  /**
   * XOR masks cycle by i % 5. A one-character string ends up XORed with 0x16 ^ 0x69 = 0x7f.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x16;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x69;
          break;
        case 1:
          mask = 0x7f;
          break;
        case 2:
          mask = 0x7b;
          break;
        case 3:
          mask = 0x1c;
          break;
        default:
          mask = 0x16;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
