/*
 * Message of type 6 that carries one service name. It supports two encodings: raw streams, using a
 * length-prefixed byte block in the charset named by strings[1], and the codec DataReader and
 * StreamWriter, using their own string format. Both readFrom variants turn an IOException into a
 * message with an empty name rather than throwing it, so callers cannot tell a failed read from an
 * empty name. toString prefixes strings[0] to the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceNameMessage extends AbstractMessage {

  public static final int typeCode = 6;

  private final String serviceName;

  private static final String[] strings = {unmask(toChars("")),
      unmask(toChars(""))};


  /**
   * The type header must be consumed already; this reads only the name.
   */
  public static ServiceNameMessage readFrom(InputStream in) {
    Assert.notNull(in);
    try {
      String serviceName = new String(ByteBlock.readPrefixedBytes(in), strings[1]);
      return new ServiceNameMessage(serviceName);
    } catch (IOException e) {
      return new ServiceNameMessage("");
    }
  }

  public static AbstractMessage readFrom(DataReader in) {
    Assert.notNull(in);
    try {
      String serviceName = in.readString();
      return new ServiceNameMessage(serviceName);
    } catch (IOException e) {
      return new ServiceNameMessage("");
    }
  }

  public ServiceNameMessage(String serviceName) {
    super(typeCode);
    // A null name fails here, but an empty name is accepted.
    Assert.notNull(serviceName);
    this.serviceName = serviceName;
  }

  public String getServiceName() {
    return serviceName;
  }

  public void writeTo(OutputStream out) throws IOException {
    // The base header is written first, then the name.
    super.writeTo(out);

    ByteBlock.writePrefixedBytes(serviceName.getBytes(strings[1]), out);
  }

  public void writeTo(StreamWriter out) throws IOException {
    super.writeTo(out);

    out.writeString(serviceName);
  }

  public String toString() {
    return strings[0] + serviceName;
  }

  /**
   * One-character literals get an extra XOR with 0x68 before unmask runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x68;
    }
    return chars;
  }

  // Reverses the XOR mask applied to the string constants.
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 42;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 118;
          break;
        default:
          key = 104;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
