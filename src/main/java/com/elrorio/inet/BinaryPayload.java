package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A message that contains a block of binary data.
 */
public final class BinaryPayload extends Message3 {
  private final byte[] data;

  /**
   * Constructs a <code>BinaryPayload</code> with a data array.
   * 
   * @param connection the connection.
   * @param data the array content of binary payload.
   */
  public BinaryPayload(Session connection, byte[] data) {
    super(connection);
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    return strings[1] + id;
  }

  protected void accept(EventHandler handler) {
    ((ResultHandler) handler).onResult(this);
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x41;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 24;
        break;
      case 1:
        key = 33;
        break;
      case 2:
        key = 58;
        break;
      case 3:
        key = 72;
        break;
      default:
        key = 65;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
}
