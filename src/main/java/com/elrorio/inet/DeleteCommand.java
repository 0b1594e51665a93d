/*
 * Encodes and decodes SimpleReply messages as a single text line for the message type id 68.
 * writeMessage emits the character 'D', a fixed command text, a zero field and the reply value,
 * ending with a newline. readMessage reads one line back and rebuilds the SimpleReply from its
 * third token. The message class is resolved by name once and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages with type id 'D'.
 */
public final class DeleteCommand extends MessageCodec4 {
  /**
   * 68 is the character code of 'D', the same character writeMessage writes first.
   */
  private static final byte code = 68;
  private static final String command = xorDecode(toXorChars(""));
  static Class cachedClass;

  public byte getTypeId() {
    return code;
  }

  public Class getMessageClass() {
    // The class is loaded on the first call only; later calls return the cached Class.
    return cachedClass == null ? (cachedClass = loadClass(strings[1]))
        : cachedClass;
  }

  public Message readMessage(InputStream input) throws IOException {
    String line = readLine(input);
    String[] tokens = StringTools.split(line, " ", false);

    // A line with fewer than three tokens makes this index throw ArrayIndexOutOfBoundsException.
    return new SimpleReply(tokens[2]);
  }

  public void writeMessage(Message message, OutputStream output) throws IOException {
    checkType(message);
    StringBuffer buffer = new StringBuffer();

    buffer.append('D');
    buffer.append(command);
    buffer.append(" ");
    buffer.append(0);
    buffer.append(" ");
    buffer.append(((SimpleReply) message).getValue());
    buffer.append('\n');

    // getBytes throws UnsupportedEncodingException, which is an IOException, if the charset name
    // is not known.
    output.write(buffer.toString().getBytes(strings[0]));
  }

  /**
   * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x34;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 104;
        break;
      case 1:
        key = 91;
        break;
      case 2:
        key = 111;
        break;
      case 3:
        key = 35;
        break;
      default:
        key = 52;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
}
