/*
 * A Codec2 for NamedArgument commands, written and read as a name token followed by one argument
 * token, and reported as listed. Its command class is resolved by name once and cached in
 * NamedArgument's static eventClass field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2 implements Codec2 {

  private static final String[] STRINGS = {unmask(""),
    unmask(""),
    unmask(""), unmask("")};

  public String getCommandName() {
    return STRINGS[0];
  }

  public Class getCommandClass() {
    // Lazy and unsynchronized: the first call loads the class through NamedArgument.classForName,
    // and later calls reuse the stored value.
    return NamedArgument.eventClass == null
      ? (NamedArgument.eventClass = NamedArgument.classForName(STRINGS[3]))
      : NamedArgument.eventClass;
  }

  public String getDescription() {
    return STRINGS[1];
  }

  public boolean isListed() {
    return true;
  }

  public void writeCommand(Command pCommand, OutputStream pOut) throws IOException {
    NamedArgument c = (NamedArgument)pCommand;
    MessageIO.writeToken(getCommandName(), STRINGS[2], false, false, pOut);
    // The argument goes out as the second token, with the same separator argument and a true
    // fourth flag, matching the layout that readCommand expects.
    MessageIO.writeToken(c.getArgument(), STRINGS[2], false, true, pOut);
  }

  public Command readCommand(Session session, InputStream pIn) throws IOException {
    String name = MessageIO.readToken(pIn, false, STRINGS[2]);
    // Returns null rather than a command when the first token does not match the name, ignoring
    // case.
    if (!name.equalsIgnoreCase(getCommandName())) return null;
    String arg = MessageIO.readToken(pIn, true, STRINGS[2]);
    // A null argument token is replaced by an empty argument, so a line with no argument still
    // yields a NamedArgument.
    return new NamedArgument(session, arg != null ? arg : "");
  }

  /**
   * XOR masks cycle by i % 5. A one-character string ends up XORed with 0x21 ^ 0x7a = 0x5b.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x21;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x7a;
          break;
        case 1:
          mask = 0x78;
          break;
        case 2:
          mask = 0x45;
          break;
        case 3:
          mask = 0x08;
          break;
        default:
          mask = 0x21;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
