/*
 * A command event carrying a non-negative delay. Its name and parameter label are fixed strings
 * decoded at class load. getParametersString appends the delay to the label, and accept passes the
 * event to a DataHolderAdapter.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ShutdownEvent
  extends Command {
  private final long delay;
  
  public ShutdownEvent(Session channel, long delay) {
    super(channel);
    // Zero is allowed and a negative delay fails the assertion; strings[1] is the assertion's
    // message.
    Assert.greaterOrEqual(delay, 0L, strings[1]);
    this.delay = delay;
  }
  
  public long getDelay() {
    return delay;
  }
  
  public String getName() {
    return strings[0];
  }
  
  public String getParametersString() {
    return String.valueOf(strings[2]) + delay;
  }
  
  protected void accept(EventHandler handler) {
    ((DataHolderAdapter)handler).handleMessage(this);
  }

  private static char[] toChars(String encoded) {
    char[] tmp = encoded.toCharArray();
    if (tmp.length == 1)
      tmp[0] = (char)(tmp[0] ^ 0x78); 
    return tmp;
  }

  /**
   * Decodes in place with its own five position-based XOR keys and interns the result.
   */
  private static String decode(char[] tmp) {
    for (int i = 0, len = tmp.length; i < len; i++) {
      char ch = tmp[i];
      int m = i % 5;
      int x;
      switch (m) {
        case 0:
          x = 84;
          break;
        case 1:
          x = 120;
          break;
        case 2:
          x = 104;
          break;
        case 3:
          x = 87;
          break;
        default:
          x = 120;
          break;
      } 
      tmp[i] = (char)(ch ^ x);
    } 
    return (new String(tmp)).intern();
  }

  /**
   * Resolves a class by name and wraps ClassNotFoundException in NoClassDefFoundError with the
   * original cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    } 
  }

  
  /**
   * The entries are decoded once at class load: index 0 is the name, 1 the assertion message and 2
   * the parameter label.
   */
  private static final String[] strings = new String[] { 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")) };
  static Class handlerClass;

    static Class classScrambledAt;
}
