/*
 * Extends KeyedCommand with a digest byte array that is checked with Assert.notNull. It adds a
 * hexadecimal rendering of the digest to the end of the parameters string built by the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class HexDigestMessage extends KeyedCommand {

  private final byte[] digest;
  private static final String DIGEST_LABEL = unmask("");

  public HexDigestMessage(Session session, byte[] pPublicKey, byte[] pContent, byte[] privateKeyAuth, byte[] pDigest) {
    super(session, pPublicKey, pContent, privateKeyAuth);
    Assert.notNull(pDigest);
    digest = pDigest;
  }

  public byte[] getDigest() {
    return digest;
  }

  public String getParametersString() {
    // Only the first limitLength(digest.length) bytes are formatted, starting at offset 0.
    // limitLength is inherited, and a new HexFormat is created on each call.
    return super.getParametersString()
      + DIGEST_LABEL
      + new HexFormat().format(digest, 0, limitLength(digest.length))
      ;
  }

  /**
   * XORs characters with a five-mask cycle chosen by i % 5. A one-character string ends up XORed
   * with 0x6a ^ 0x7a = 0x10.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x6a;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x7a;
          break;
        case 1:
          mask = 0x72;
          break;
        case 2:
          mask = 0xb;
          break;
        case 3:
          mask = 0x7a;
          break;
        default:
          mask = 0x6a;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
