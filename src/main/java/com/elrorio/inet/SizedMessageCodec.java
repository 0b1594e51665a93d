/*
 * Serializes BytesEvent messages under type code 9. write sends the id as an unsigned integer,
 * then the payload bytes, then the file attributes. read consumes the same three fields in the
 * same order to rebuild the event for the given session. The payload class is resolved by name
 * once and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec responsible for sending/receiving a <code>BytesEvent</code> message.
 */
public class SizedMessageCodec implements MessageCodec5 {
  public int getTypeCode() {
    return 9;
  }

  public Class[] getPayloadClasses() {
    // Returns a new one-element array on each call, while the Class inside it is loaded only once.
    return new Class[] { cachedClass == null ? (cachedClass = loadClass(strings))
        : cachedClass };
  }

  public void write(Message2 message, OutputStream output) throws IOException {
    BytesEvent packet = (BytesEvent) message;

    UnsignedInt.writeUnsignedInt(packet.getId(), output);
    ByteBlock.writeBytes(packet.getPayload(), output);

    // Writes the file information
    FileInfoCodec.write(packet.getOrigin(), output);
  }

  public Message2 read(Session connection, InputStream input) throws IOException {
    // The field order must match write; reordering either side misaligns every later field.
    long id = UnsignedInt.readUnsignedInt(input);
    byte[] payload = ByteBlock.readBytes(input);
    FileAttributes attr = FileInfoCodec.read(input);

    return new BytesEvent(connection, id, payload, attr);
  }

  /**
   * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String name) {
    try {
      // A failed Class.forName surfaces as NoClassDefFoundError, with the original
      // ClassNotFoundException as its cause, so callers need no checked handling.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x25;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 77;
        break;
      case 1:
        key = 72;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 32;
        break;
      default:
        key = 37;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static Class cachedClass;
  private static final String strings = decrypt(toCharBuffer(""));
}
