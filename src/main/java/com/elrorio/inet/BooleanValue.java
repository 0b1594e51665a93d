package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Binary structure that carries boolean data.</p>
 */
public final class BooleanValue {

  /**
   * The byte value written for <b>true</b>.
   */
  public static final int ONE = 1;

  /**
   * Shared instances.
   */
  public static final BooleanValue TRUE = new BooleanValue(true);
  public static final BooleanValue FALSE = new BooleanValue(false);

  /**
   * Attributes.
   */
  private final boolean value;

  private static final String[] strings = new String[] {BooleanValue.decodeString(BooleanValue.xorChars("")), BooleanValue.decodeString(BooleanValue.xorChars(""))};

  /**
   * Read in a single byte boolean value.
   *
   * @return <b>true</b> if the underlying byte is not zero.
   * <br><b>false</b> otherwise.
   */
  public static boolean readValue(InputStream input) throws IOException {
    return UnsignedByte.readByte(input) != 0;
  }

  /**
   * Write a boolean as a single byte, one or zero.
   */
  public static void writeValue(boolean state, OutputStream output) throws IOException {
    UnsignedByte.writeByte(state ? ONE : 0, output);
  }

  /**
   * Read in a boolean value.
   *
   * @return <b>true</b> if the value is not zero.
   * <br><b>false</b> otherwise.
   */
  public static boolean readBoolean(InputStream input) throws IOException {
    // preconditions
    Assert.notNull(input);
    // result
    return ByteStreamReader.readByte(input) != 0;
  }

  /**
   * Read in and parse a single boolean value.
   *
   * @return non-null <b>true</b> if <i>value</i> is not zero, else
   * <b>false</b> is returned.
   * @see #readBoolean(InputStream)
   */
  public static BooleanValue parseValue(InputStream input) throws IOException {
    return readBoolean(input) ? BooleanValue.TRUE : BooleanValue.FALSE;
  }

  /**
   * Write a boolean as a single byte, one or zero.
   */
  public static void writeBoolean(boolean state, OutputStream output) throws IOException {
    // preconditions
    Assert.notNull(output);
    // write
    output.write(state ? ONE : 0);
  }

  /**
   * Extended constructor.
   */
  public BooleanValue(boolean flag) {
    super();
    this.value = flag;
  }

  public boolean getValue() {
    return this.value;
  }


  public String toString() {
    return this.value ? strings[1] : strings[0];
  }


  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BooleanValue)) return false;
    BooleanValue booleanValue = (BooleanValue) o;
    if (value != booleanValue.value) return false;
    return true;
  }


  public int hashCode() {
    return (value ? 1 : 0);
  }


  public void writeTo(OutputStream output) throws IOException {
    writeBoolean(this.value, output);
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x35);
    }
    return chars;
  }


  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 52);
          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 99);
          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 62);
          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 80);
          break;
        default:
          chars[i] = (char) (chars[i] ^ 53);
      }
    }
    return new String(chars).intern();
  }
}
