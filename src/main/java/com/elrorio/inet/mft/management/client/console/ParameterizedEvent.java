/*
 * An event that carries one validated string value for the console. getParametersString prefixes
 * that value with a decoded fixed string, getName returns another decoded string, and accept
 * passes the event to a ConsoleEventHandler's handleHelp. Both strings are built by decode when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedEvent extends HandledEvent
{
  public ParameterizedEvent(Session connection, String value)
  {
    super(connection);
    // The value is checked by Assert.isValidString before it is stored in the final field, so
    // every instance built here has passed that check.
    Assert.isValidString(value);
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  public String getName() {
    return ParameterizedEvent.strings[1];
  }

  public String getParametersString() {
    return ParameterizedEvent.strings[0] + this.value;
  }

  /**
   * Only handlers that are ConsoleEventHandler instances are accepted; any other handler type
   * fails the cast.
   */
  protected void accept(EventHandler handler) {
    ((ConsoleEventHandler)handler).handleHelp(this);
  }

  // XORs the first char of a one-char string before the key is applied
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // One-char strings get 0x68 here and 48 in decode, a net XOR of 88.
    if (chars.length == 1) {
      chars[0] ^= 0x68;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Keys cycle by i % 5, so index 8 uses case 3, key 15.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 48;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 51;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 104;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private final String value;
  private static final String[] strings = { decode(toChars("")), decode(toChars("")) };
}
