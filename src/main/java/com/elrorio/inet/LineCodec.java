package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that reads and writes a <code>TextEvent</code> as a tag followed by its text.
 */
public final class LineCodec implements Codec2 {
  /**
   * @return the tag of this codec.
   */
  public String getCommandName() {
    return strings[2];
  }

  /**
   * @return the message class.
   */
  public Class getCommandClass() {
    return TextEvent.classCache == null ? (TextEvent.classCache = TextEvent
        .loadClass(strings[1])) : TextEvent.classCache;
  }

  public String getDescription() {
    return strings[3];
  }

  /**
   * @return a boolean value indicating whether this command is delimited (true) or not (false).
   */
  public boolean isListed() {
    return false;
  }

  public void writeCommand(Command command, OutputStream output) throws IOException {
    TextEvent event = (TextEvent) command;

    MessageIO.writeToken(getCommandName(), strings[0], false, false, output);
    MessageIO.writeToken(event.getText(), strings[0], false, true, output);
  }

  public Command readCommand(Session connection, InputStream input) throws IOException {
    String tag = MessageIO.readToken(input, false, strings[0]);
    if (!tag.equalsIgnoreCase(getCommandName()))
      return null;

    String text = MessageIO.readToken(input, true, strings[0]);
    return new TextEvent(connection, text);
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x2d;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 26;
        break;
      case 1:
        key = 28;
        break;
      case 2:
        key = 44;
        break;
      case 3:
        key = 72;
        break;
      default:
        key = 45;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
}
