/*
 * Registers one object as the handler for three event types on an EventContext when it is
 * constructed, and offers a helper that reads key pair aliases from the server alias source. The
 * three event classes are resolved by name from the strings table the first time any instance
 * needs them. They are then cached in static fields shared by every subclass, so later instances
 * skip the lookup. Subclasses supply the handling methods required by the three handler
 * interfaces.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class AbstractEventBinder implements ItemEventHandler, ResourceLoadHandler, ServiceEventHandler
{
    public static int counter;
  protected final EventContext context;
  /**
   * Lazily filled cache shared across all instances; null means the class has not been looked up
   * yet.
   */
  static Class itemEventClass;
  static Class resourceLoadEventClass;
  static Class serviceEventClass;
  public static int flag;
  private static final String[] strings = {decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};
  
  protected AbstractEventBinder(EventContext context)
  {
    Assert.notNull(context);
    
    this.context = context;
    // The three types are bound in this order, using strings index 2, then 0, then 1.
    this.context.bind(itemEventClass == null ? (itemEventClass = classForName(strings[2])) : itemEventClass, this);
    this.context.bind(resourceLoadEventClass == null ? (resourceLoadEventClass = classForName(strings[0])) : resourceLoadEventClass, this);
    this.context.bind(serviceEventClass == null ? (serviceEventClass = classForName(strings[1])) : serviceEventClass, this);
  }
  
  /**
   * Any Throwable, Errors included, is reported through an ErrorEvent marked with true, and an
   * empty array is returned instead of an exception reaching the caller.
   */
  protected String[] getAliases2()
  {
    try
    {
      return ServerAliasSource.load(context).getKeyPairMap().getAliases();
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
    return new String[0];
  }
  
  /**
   * ClassNotFoundException is turned into an unchecked NoClassDefFoundError that keeps the
   * original as its cause, so callers need no checked handling.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  /**
   * Only a one-character input has its single character XORed with the constant; inputs of any
   * other length pass through unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6a;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decode(char[] chars)
  {
    // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat in
    // a cycle; the result is interned so equal constants share one instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 116;
        break;
      case 1:
        key = 30;
        break;
      case 2:
        key = 22;
        break;
      case 3:
        key = 106;
        break;
      default:
        key = 106;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
