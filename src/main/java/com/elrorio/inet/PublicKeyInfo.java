/*
 * Message of type 60 that carries a key algorithm name and an encoded public key. writeTo emits
 * the superclass header, then the name as length-prefixed bytes in the charset strings[3], then
 * the prefixed key bytes. readFrom reads back only those two blocks in the same order, so the
 * stream must already be past the header.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyInfo
  extends AbstractMessage {
  public static final int TYPE_ID = 60;
  private final String algorithm;
  private final byte[] publicKey;
  /**
   * Initialized at declaration, before readFrom or writeTo can run, since both depend on
   * strings[3].
   */
  private static final String[] strings =
    { xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
    };

  public static PublicKeyInfo readFrom(InputStream in)
    throws IOException {
    Assert.notNull(in);

    // Uses the same charset as writeTo, so the name survives the round trip unchanged.
    String algorithm = new String(ByteBlock.readPrefixedBytes(in), strings[3]);
    byte[] publicKey = ByteBlock.readPrefixedBytes(in);

    return new PublicKeyInfo(algorithm, publicKey);
  }

  public PublicKeyInfo(String algorithm, byte[] publicKey) {
    super(TYPE_ID);
    Assert.notNull(algorithm);
    Assert.notNull(publicKey);

    this.algorithm = algorithm;
    this.publicKey = publicKey;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getPublicKey() {
    return publicKey;
  }

  public void writeTo(OutputStream out)
    throws IOException {
    super.writeTo(out);

    ByteBlock.writePrefixedBytes(algorithm.getBytes(strings[3]), out);
    ByteBlock.writePrefixedBytes(publicKey, out);
  }

  public String toString() {
    // With NamedFlag.counter nonzero, the loop stops after the first byte.
    int $ = NamedFlag.counter;

    StringBuffer buf = new StringBuffer();
    buf.append(strings[2]);
    buf.append(strings[1]).append(algorithm);
    buf.append(strings[0]);

    for (int i = 0; i < publicKey.length; ++i) {
      // Bytes print as signed decimals, so 0xFF shows as -1.
      buf.append(publicKey[i]).append(' ');
      if ($ != 0)
        break;
    }

    return buf.toString();
  }

  private static char[] toXorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 69;
    return ca;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode(char ca[]) {
    // Key index is i % 5, giving 80, 67, 12, 94, 69.
    for (int i = 0, $length = ca.length; i < $length; i++) {
      char c = ca[i];
      int mask = 0;
      switch (i % 5) {
        case 0:
          mask = 80;
          break;

        case 1:
          mask = 67;
          break;

        case 2:
          mask = 12;
          break;

        case 3:
          mask = 94;
          break;

        default:
          mask = 69;
          break;
      }
      ca[i] = (char) (c ^ mask);
    }

    return new String(ca).intern();
  }
}
