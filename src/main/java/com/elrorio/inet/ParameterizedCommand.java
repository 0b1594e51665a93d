/*
 * Command that carries an Ipv4Endpoint as its argument. getName returns a fixed name from the
 * strings table. getParametersString prefixes strings[0] to the text that Ipv4Formatter produces
 * for the endpoint. When dispatched, the command calls onCommand on a LegacyPassiveListener, so
 * any handler passed to accept must implement that interface.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedCommand extends Command {

  private final Ipv4Endpoint parameters;

  static Class cachedClass;

  private static final String[] strings = {unmask(toChars("")), unmask(toChars(""))};

  public ParameterizedCommand(Session session, Ipv4Endpoint parameters) {
    super(session);
    // A null endpoint fails here, after super(session) has already run.
    Assert.notNull(parameters);

    this.parameters = parameters;
  }

  public Ipv4Endpoint getParameters() {
    return parameters;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    return strings[0] + Ipv4Formatter.format(parameters);
  }

  protected void accept(EventHandler handler) {
    ((LegacyPassiveListener) handler).onCommand(this);
  }

  // Loads a class by name, reporting a missing class as NoClassDefFoundError.
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * One-character literals get an extra XOR with 0x4c before unmask runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Reverses the XOR mask applied to the string constants.
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // For example, index 2 uses key 109, and index 7 (7 % 5 = 2) uses it again.
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 109;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
