/*
 * A command event with no parameters. Its name is a fixed string built once at class load. accept
 * hands the event to a handler that must be a CommandEventHandler3; any other handler type fails
 * with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent
  extends Command {
  static Class handlerClass;
  private static final String NAME = decode(toChars(""));
  
  public CommandEvent(Session channel) {
    super(channel);
  }
  
  public String getName() {
    return NAME;
  }
  
  public String getParametersString() {
    return "";
  }
  
  protected void accept(EventHandler handler) {
    ((CommandEventHandler3)handler).handleCommand(this);
  }

  /**
   * Looks up a class by name. A ClassNotFoundException is rethrown as NoClassDefFoundError with
   * the original as its cause, so callers need no checked-exception handling.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    } 
  }

  private static char[] toChars(String encoded) {
    char[] tmp = encoded.toCharArray();
    if (tmp.length == 1)
      tmp[0] = (char)(tmp[0] ^ 0x62); 
    return tmp;
  }

  /**
   * Works in place. Each char is XORed with one of five keys, picked by its index modulo 5, and
   * the result is interned.
   */
  private static String decode(char[] tmp) {
    for (int i = 0, len = tmp.length; i < len; i++) {
      char ch = tmp[i];
      int m = i % 5;
      int x;
      switch (m) {
        case 0:
          x = 37;
          break;
        case 1:
          x = 16;
          break;
        case 2:
          x = 97;
          break;
        case 3:
          x = 51;
          break;
        default:
          x = 98;
          break;
      } 
      tmp[i] = (char)(ch ^ x);
    } 
    return (new String(tmp)).intern();
  }

    static Class classScrambledAt4;
}
