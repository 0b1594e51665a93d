/*
 * Packet of type 16 that carries one path string and accepts a MessageVisitor3. readFrom reads an
 * unsigned sequence number and then the path, and the private constructor stores the sequence on
 * the packet. writeTo writes the inherited part first and then the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage extends Packet implements Visitable {

  public static final int TYPE_CODE = 16;

  public static Packet readFrom(InputStream in) throws IOException {
    // Arguments are evaluated left to right, so the sequence is read before the path string.
    return new PathMessage(UnsignedInt.readUnsignedInt(in), ByteBlock.readString(in));
  }

  private PathMessage(long sequence, String path) {
    this(path);
    setSequence(sequence);
  }

  public PathMessage(String path) {
    super(TYPE_CODE);
    Assert.notNull(path);
    this.path = path;
  }


  public String getPath() {
    return path;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    ByteBlock.writeString(path, out);
  }

  public Packet accept(MessageVisitor3 visitor) throws IOException {
    Assert.notNull(visitor);
    // Double dispatch: the visitor's overload for PathMessage handles the packet, and the Packet
    // it returns is passed back.
    return visitor.visit(this);
  }

  public String toString() {
    // Prefixes the path with one fixed string.
    return strings + path;
  }


  private final String path;
  private static final String strings = decodeChars(toKeyChars(""));

  private static char[] toKeyChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 24);
    }
    return c;
  }

  // Reverses the XOR obfuscation of a string constant
  private static String decodeChars(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 24;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 24;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }

}
