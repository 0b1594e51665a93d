/*
 * An event with no parameters whose accept passes it to a SimpleEventHandler's handleListDomains.
 * Its name is a single string built by decode when the class loads.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventHandler;

public final class StatusEvent2 extends HandledEvent
{
  public StatusEvent2(Session connection)
  {
    super(connection);
  }

  public String getName()
  {
    return StatusEvent2.name;
  }

  public String getParametersString() {
    // The event has no parameters, so its parameter text is always empty.
    return "";
  }

  /**
   * Handlers that are not SimpleEventHandler instances fail the cast.
   */
  protected void accept(EventHandler handler) {
    ((SimpleEventHandler)handler).handleListDomains(this);
  }

  // XORs the first char of a one-char string before the key is applied
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // A one-char string gets 0x62 here and 29 in decode, a net XOR of 127.
    if (chars.length == 1) {
      chars[0] ^= 0x62;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // The key repeats every five chars: index i uses case i % 5.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 29;
          break;
        case 1:
          key = 83;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String name = decode(toChars(""));
}
