/*
 * Describes a console command that takes no parameters. getLabel and getDescription return fixed
 * text, create builds a CommandEvent from the session alone, and toParameterString returns empty
 * text after passing the expected type and the event's class to Assert.areEqual. The label,
 * description, class name and message come from a static table that decode builds when the class
 * loads, and getValueType resolves its class from that table on first use.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;

public final class CommandDescriptorFactory
  implements ConsoleCommand
{
  public CommandDescriptorFactory()
  {
  }

  public String getLabel()
  {
    return CommandDescriptorFactory.strings[1];
  }

  public String getDescription()
  {
    return CommandDescriptorFactory.strings[2];
  }

  /**
   * The first call loads the class named by strings[3] and stores it in the shared static field;
   * later calls reuse the cached Class.
   */
  public Class getValueType()
  {
    if (CommandDescriptorFactory.targetClass == null) {
      CommandDescriptorFactory.targetClass = classForName(CommandDescriptorFactory.strings[3]);
    }
    return CommandDescriptorFactory.targetClass;
  }

  public String toParameterString(HandledEvent event)
  {
    Assert.areEqual(getValueType(), event.getClass(), CommandDescriptorFactory.strings[0]);
    // Empty text matches create, which ignores its parameter string, so nothing needs to
    // round-trip.
    return "";
  }

  public HandledEvent create(Session connection, String parameters)
  {
    return new CommandEvent(connection);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps it
   * as the cause, so getValueType needs no throws clause.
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
    // A one-char string is XORed twice, here with 0x13 and then in decode with 56, a net XOR of
    // 43.
    if (chars.length == 1) {
      chars[0] ^= 0x13;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Position i takes the key chosen by i % 5, so index 7 uses case 2, key 15, and the key cycle
    // restarts every five chars.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 42;
          break;
        case 2:
          key = 15;
          break;
        case 3:
          key = 49;
          break;
        default:
          key = 19;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static Class targetClass;
  private static final String[] strings = { decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")) };
}
