/*
 * Carries an opaque byte payload after the header that AbstractMessage writes; both writeTo
 * overloads emit that header first and then the payload bytes as given, and accept passes the
 * packet to a MessageVisitor and returns its answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DataPacket
  extends AbstractMessage
  implements EventFilter {
  /**
   * Stored by reference, and getData hands out the same array, so caller edits change what later
   * writes send.
   */
  private final byte[] data;
  private static final String strings = xorDecode(toXorChars(""));

  public DataPacket(int type, byte[] data) {
    super(type);
    Assert.notNull(data);

    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public void writeTo(OutputStream out)
    throws IOException {
    super.writeTo(out);
    out.write(data);
  }

  public void writeTo(StreamWriter out)
    throws IOException {
    super.writeTo(out);
    out.writeRawBytes(data);
  }

  public boolean accept(MessageVisitor visitor) {
    return visitor.visit(this);
  }

  public String toString() {
    // Prefix constant followed by the inherited type code.
    return strings + type;
  }

  private static char[] toXorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 116;
    return ca;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode(char ca[]) {
    // Key index is i % 5, giving 23, 59, 115, 116, 116; index 7, for example, uses 115.
    for (int i = 0, $length = ca.length; i < $length; i++) {
      char c = ca[i];
      int mask = 0;
      switch (i % 5) {
        case 0:
          mask = 23;
          break;

        case 1:
          mask = 59;
          break;

        case 2:
          mask = 115;
          break;

        case 3:
          mask = 116;
          break;

        default:
          mask = 116;
          break;
      }
      ca[i] = (char) (c ^ mask);
    }

    return new String(ca).intern();
  }
}
