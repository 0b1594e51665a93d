/*
 * Describes a console command whose parameter text is carried by a ServiceEvent. create wraps the
 * parameters in a new ServiceEvent for the session, and toParameterString reads them back via
 * getValue after casting. getValueType loads and caches the class named by strings[0]; label and
 * description are strings[2] and strings[1], all built by decode at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;

public final class ServiceDescriptorFactory
  implements ConsoleCommand
{
  public ServiceDescriptorFactory()
  {
  }

  public String getLabel()
  {
    return ServiceDescriptorFactory.strings[2];
  }

  public String getDescription()
  {
    return ServiceDescriptorFactory.strings[1];
  }

  public Class getValueType()
  {
    // Only the first call performs the Class.forName lookup; the result is kept in the static
    // field.
    if (ServiceDescriptorFactory.targetClass == null) {
      ServiceDescriptorFactory.targetClass = classForName(ServiceDescriptorFactory.strings[0]);
    }
    return ServiceDescriptorFactory.targetClass;
  }

  public String toParameterString(HandledEvent event)
  {
    // A non-ServiceEvent argument causes a ClassCastException here.
    return ((ServiceEvent)event).getValue();
  }

  public HandledEvent create(Session connection, String parameters)
  {
    return new ServiceEvent(connection, parameters);
  }

  /**
   * Rethrows a failed lookup as an unchecked NoClassDefFoundError with the cause attached.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // XORs the first char of a one-char string before the key is applied
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // A one-char string is XORed with 0x1b here and 122 in decode, 97 in total.
    if (chars.length == 1) {
      chars[0] ^= 0x1b;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Each index uses the key selected by i % 5; index 6 uses case 1, key 15.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 27;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static Class targetClass;
  private static final String[] strings = { decode(toChars("")),
      decode(toChars("")), decode(toChars("")) };
}
