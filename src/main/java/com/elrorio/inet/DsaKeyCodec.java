/*
 * Builds a DSA key pair from an EncryptedSecret. parseKeyData parses the public parameters from
 * the secret bytes after checking their leading type name. It then reads only the private value x
 * from the encrypted bytes and takes p, q and g from the public spec, so the public blob must be
 * parsed first. Both specs go to a KeyPairBuilder under ALGORITHM, while getAlgorithm reports
 * KEY_TYPE.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyCodec extends KeyPairDecoder {
  private static final String ALGORITHM = decodeString(decodeChars(""));
  private static final String KEY_TYPE = decodeString(decodeChars(""));
  private static final String MISMATCH_MESSAGE = decodeString(decodeChars(""));

  protected KeyPairBuilder parseKeyData(EncryptedSecret data) throws IOException {
    DSAPublicKeySpec publicKey = parseKeyBlob(data.getSecretBytes());
    DSAPrivateKeySpec privateKey = parsePrivateKey(data.getEncryptedBytes(), publicKey);
    return new KeyPairBuilder(ALGORITHM, publicKey, privateKey);
  }

  protected String getAlgorithm() {
    return KEY_TYPE;
  }

  /**
   * The blob holds a type string followed by p, q, g and y; DSAPublicKeySpec takes y first, hence
   * the reordering. A type name that differs only in case passes, and any other makes
   * Assert.isTrue fail with MISMATCH_MESSAGE.
   */
  protected DSAPublicKeySpec parseKeyBlob(byte[] bytes) throws IOException {
    PacketReader2 reader = new PacketReader2(new ByteArrayInputStream(bytes));
    String securityServer = reader.readString();
    Assert.isTrue(KEY_TYPE.equalsIgnoreCase(securityServer), MISMATCH_MESSAGE);
    BigInteger p = reader.readBigInteger();
    BigInteger q = reader.readBigInteger();
    BigInteger g = reader.readBigInteger();
    BigInteger y = reader.readBigInteger();
    return new DSAPublicKeySpec(y, p, q, g);
  }

  /**
   * Reads only x and ignores any bytes after it; the domain parameters must come from a spec
   * already parsed by parseKeyBlob.
   */
  protected DSAPrivateKeySpec parsePrivateKey(byte[] bytes, DSAPublicKeySpec publicSpec) throws IOException {
    PacketReader2 reader = new PacketReader2(new ByteArrayInputStream(bytes));
    BigInteger x = reader.readBigInteger();
    return new DSAPrivateKeySpec(x, publicSpec.getP(), publicSpec.getQ(), publicSpec.getG());
  }

  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) chars[0] ^= 47;
    return chars;
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5, in place, and
   * interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; i++) {
      char c = data[i];
      switch (i % 5) {
        case 0:
          c ^= 28;
          break;
        case 1:
          c ^= 47;
          break;
        case 2:
          c ^= 50;
          break;
        case 3:
          c ^= 88;
          break;
        default:
          c ^= 47;
          break;
      }
      data[i] = c;
    }
    return new String(data).intern();
  }
}
