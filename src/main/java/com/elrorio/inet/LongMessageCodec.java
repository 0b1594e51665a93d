/*
 * A Codec2 that writes and reads a StatusEvent as two tokens: the command name, then the event's
 * long value in decimal. It reports itself as not listed. Its command class is resolved by name
 * once and cached in StatusEvent's static eventClass field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec implements Codec2 {

  private static final String[] STRINGS = {unmask(""), unmask(""), unmask(""),
    unmask("")};

  public String getCommandName() {
    return STRINGS[0];
  }

  public Class getCommandClass() {
    // Lazy and unsynchronized: the first call loads the class through StatusEvent.classForName,
    // and later calls reuse the stored Class.
    return StatusEvent.eventClass == null
      ? (StatusEvent.eventClass = StatusEvent.classForName(STRINGS[1]))
      : StatusEvent.eventClass;
  }

  public String getDescription() {
    return STRINGS[3];
  }

  public boolean isListed() {
    return false;
  }

  public void writeCommand(Command pCommand, OutputStream pOut) throws IOException {
    StatusEvent m = (StatusEvent)pCommand;
    // Both tokens use STRINGS[2] as their separator argument. Only the value token passes true as
    // the fourth argument, and readCommand reads the value with the matching true flag.
    MessageIO.writeToken(getCommandName(), STRINGS[2], false, false, pOut);
    MessageIO.writeToken(Long.toString(m.getValue()), STRINGS[2], false, true, pOut);
  }

  public Command readCommand(Session session, InputStream pIn) throws IOException {
    String name = MessageIO.readToken(pIn, false, STRINGS[2]);
    // A first token that does not match the command name (compared ignoring case) makes this
    // method return null instead of a command.
    if (!name.equalsIgnoreCase(getCommandName())) return null;
    String modifierString = MessageIO.readToken(pIn, true, STRINGS[2]);
    // Long.parseLong throws NumberFormatException for a null, non-numeric or out-of-range token,
    // such as "12x" or anything above 9223372036854775807.
    long length = Long.parseLong(modifierString);
    return new StatusEvent(session, length);
  }

  /**
   * Five-mask XOR cycle by i % 5. A one-character string ends up XORed with 0x23 ^ 0x1f = 0x3c.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x23;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x1f;
          break;
        case 1:
          mask = 0x0a;
          break;
        case 2:
          mask = 0x31;
          break;
        case 3:
          mask = 0x7f;
          break;
        default:
          mask = 0x23;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
