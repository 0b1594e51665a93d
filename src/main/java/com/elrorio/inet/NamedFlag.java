package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serializable boolean associated with its name. Will always have a non-null name.
 * See {@link #getName()}.
 */

public class NamedFlag {

  public static int counter;

  //static

  /**
   * Reads a NamedFlag from an {@link InputStream}.
   *
   * @param in the stream to read from.
   * @return the created NamedFlag
   * @throws IOException if an I/O error occurs.
   */

  public static NamedFlag readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    String name = new String(
      ByteBlock.readPrefixedBytes(in), (charsetName));
    boolean flag = BooleanValue.readBoolean(in);
    return new NamedFlag(name, flag);
  }

  //attributes

  private final String name;
  private final boolean flag;

  //constructors

  /**
   * Creates a name and flag pair.
   *
   * @param name  text identifier associated with the flag.
   * @param flag  value of the flag.
   */

  public NamedFlag(String name, boolean flag) {
    Assert.notNull(name);
    this.name = name;
    this.flag = flag;
  }

  //methods

  /**
   * Gets the name associated with this flag.
   *
   * @return name associated with this flag
   */

  public String getName() {
    return (name);
  }

  /**
   * Gets the actual flag value.
   *
   * @return flag value.
   */

  public boolean isFlag() {
    return (flag);
  }

  /**
   * Encodes the NamedFlag to an {@link OutputStream}.
   *
   * @param out the stream to write to.
   * @throws IOException if an I/O error occurs.
   */

  public void writeTo(OutputStream out) throws IOException {
    Assert.notNull(out);
    ByteBlock.writePrefixedBytes(name.getBytes(charsetName), out);
    BooleanValue.writeBoolean(flag, out);
  }

  /**
   * String representation of this class.
   */

  public String toString() {
    return (name);
  }

  private static final String charsetName = unmask(mask(""));

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x56;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 32;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 86;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

    static int guard;
}
