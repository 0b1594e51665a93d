/*
 * Represents message type 21, which has no body. Both readFrom overloads only check their argument
 * and return a new instance without consuming any input. toString returns one fixed string
 * computed when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class EmptyMessage extends AbstractMessage {

  public static final int TYPE_CODE = 21;

  /**
   * Reads nothing, so the stream position is left unchanged.
   */
  public static EmptyMessage readFrom(InputStream in) {
    Assert.notNull(in);
    return new EmptyMessage();
  }

  public static AbstractMessage readFrom(DataReader in) {
    Assert.notNull(in);
    return new EmptyMessage();
  }

  public EmptyMessage() {
    super(TYPE_CODE);
  }

  public String toString() {
    return text;
  }

  private static final String text;
  static {
    // Computed once at class initialization and shared by every instance.
    text = decodeString(toXorChars(""));
  }


  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 98);
    }
    return c;
  }


  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 123;
          break;
        case 1:
          key = 73;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 46;
          break;
        default:
          key = 98;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }

}
