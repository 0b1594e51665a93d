package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Data event that carries a status code in addition to its id.
 */
public class StatusMessage extends Message2 {
  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;

  private final int status;

  /**
   * Constructs a <code>StatusMessage</code> with the given connection, id and status.
   * 
   * @param connection the connection.
   * @param id the id of the status event.
   * @param status the status of the status event.
   */
  public StatusMessage(Session connection, long id, int status) {
    super(connection, id);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public String getName() {
    return strings[2];
  }

  public String getParametersString() {
    return strings[0] + id + strings[1] + status;
  }

  protected void accept(EventHandler handler) {
    ((ResultEventHandler) handler).onResult(this);
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x4e;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 31;
        break;
      case 1:
        key = 99;
        break;
      case 2:
        key = 102;
        break;
      case 3:
        key = 53;
        break;
      default:
        key = 78;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")) };
}
