/*
 * Logger subclass that writes fixed lines for session start and end, for each sent and received
 * packet, and for errors. The message texts are built once in the static initializer into a
 * five-entry array that each method indexes by event.
 */
package com.elrorio.inet.message;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class PacketLogger extends Logger
{
  private static final String[] messages;

  public PacketLogger(Logger.Level level, PrintStream stream)
  {
    super(level, stream);
  }

  public PacketLogger(PrintStream stream)
  {
    super(stream);
  }

  public void logStart()
  {
    this.info(messages[0]);
  }

  public void logEnd()
  {
    this.info(messages[2]);
  }

  /**
   * Returns early when the current level ranks above INFO in Level's ordering, so packet.toString
   * is not called for output that would be dropped.
   */
  public void logSent(Packet packet)
  {
    if (this.getLevel().compareTo(Logger.Level.INFO) > 0)
    {
      return;
    }
    else
    {
      this.info((new StringBuffer()).append(messages[3]).append(packet).toString());
    }
  }

  /**
   * Uses the same level check as logSent, but with the received-packet prefix at index 1.
   */
  public void logReceived(Packet packet)
  {
    if (this.getLevel().compareTo(Logger.Level.INFO) > 0)
    {
      return;
    }
    else
    {
      this.info((new StringBuffer()).append(messages[1]).append(packet).toString());
    }
  }

  /**
   * Logs at error level with no level check here; a null throwable fails on toString with a
   * NullPointerException.
   */
  public void logError(Throwable throwable)
  {
    this.error((new StringBuffer()).append(messages[4]).append(throwable.toString()).toString());
  }

  private static char[] toKeyChars(String s)
  {
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] ^= 0x1c;
    }
    return cs;
  }

  /**
   * Uses the same position-keyed XOR scheme as Packet, but with its own five keys.
   */
  private static String decodeChars(char[] cs)
  {
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 122;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 107;
          break;
        default:
          key = 28;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  static
  {
    // Slot use by the methods above: 0 start, 1 received, 2 end, 3 sent, 4 error.
    String[] sa = new String[5];
    sa[0] = decodeChars(toKeyChars(""));
    sa[1] = decodeChars(toKeyChars(""));
    sa[2] = decodeChars(toKeyChars(""));
    sa[3] = decodeChars(toKeyChars(""));
    sa[4] = decodeChars(toKeyChars(""));
    messages = sa;
  }
}
