/*
 * Describes a console command whose single parameter string travels inside a ListenerEvent. create
 * wraps the raw parameter text in a ListenerEvent, and toParameterString turns such an event back
 * into text through its getValue. Label, target class name and description come from a static
 * table built by decode at class load, and getValueType resolves and caches the class on first
 * call.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;

public final class ListenerDescriptorFactory
  implements ConsoleCommand
{
  public ListenerDescriptorFactory()
  {
  }

  public String getLabel()
  {
    // The table order differs from the sibling factories: label is index 0, class name index 1 and
    // description index 2.
    return ListenerDescriptorFactory.strings[0];
  }

  public String getDescription()
  {
    return ListenerDescriptorFactory.strings[2];
  }

  public Class getValueType()
  {
    // Resolved once and kept in the static field, so later calls skip the Class.forName lookup.
    if (ListenerDescriptorFactory.targetClass == null) {
      ListenerDescriptorFactory.targetClass = classForName(ListenerDescriptorFactory.strings[1]);
    }
    return ListenerDescriptorFactory.targetClass;
  }

  public String toParameterString(HandledEvent event)
  {
    // Any event that is not a ListenerEvent fails the cast with a ClassCastException.
    return ((ListenerEvent)event).getValue();
  }

  public HandledEvent create(Session connection, String parameters)
  {
    return new ListenerEvent(connection, parameters);
  }

  /**
   * Wraps the checked lookup failure in NoClassDefFoundError with the original as its cause.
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
    // For a one-char string the net XOR with decode is 0x3c then 57, which is 5.
    if (chars.length == 1) {
      chars[0] ^= 0x3c;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Index i picks its key by i % 5; index 5 wraps back to key 57.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 88;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static Class targetClass;
  private static final String[] strings = { decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")) };
}
