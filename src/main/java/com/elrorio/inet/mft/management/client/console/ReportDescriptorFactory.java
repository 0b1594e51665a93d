/*
 * Describes a console command without parameters that produces a ReportEvent. getValueType loads
 * and caches the event class named by strings[0], and toParameterString passes that class and the
 * event's runtime class, with a message, to Assert.areEqual before returning empty text. The
 * string table is filled by decode during class initialization, so every accessor depends on that
 * having run.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;

public final class ReportDescriptorFactory
  implements ConsoleCommand
{
  public ReportDescriptorFactory()
  {
  }

  public String getLabel()
  {
    // Label is index 1 and description index 2; index 0 is the class name and index 3 the check
    // message.
    return ReportDescriptorFactory.strings[1];
  }

  public String getDescription()
  {
    return ReportDescriptorFactory.strings[2];
  }

  public Class getValueType()
  {
    // Lazily resolved and then shared by every instance through the static field.
    if (ReportDescriptorFactory.targetClass == null) {
      ReportDescriptorFactory.targetClass = classForName(ReportDescriptorFactory.strings[0]);
    }
    return ReportDescriptorFactory.targetClass;
  }

  public String toParameterString(HandledEvent event)
  {
    // The comparison uses the exact runtime class, so a subclass of the value type is not treated
    // as equal.
    Assert.areEqual(getValueType(), event.getClass(), ReportDescriptorFactory.strings[3]);
    return "";
  }

  public HandledEvent create(Session connection, String parameters)
  {
    // The parameter string is ignored, matching the empty text returned by toParameterString.
    return new ReportEvent(connection);
  }

  /**
   * A missing class surfaces as NoClassDefFoundError carrying the ClassNotFoundException as cause.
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
    // With key 74 applied later, a one-char string ends up XORed with 6 in total.
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // The key for index i is chosen by i % 5; index 4 and index 9 both use 76.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 102;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static Class targetClass;
  private static final String[] strings = { decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")) };
}
