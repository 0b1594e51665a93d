/*
 * Signs and checks byte arrays with the standard java.security.Signature engine, holding an
 * algorithm name and a key pair. The algorithm is either given directly or chosen from the public
 * key's algorithm name, and the KeyPair constructor delegates down that chain. Each sign or verify
 * call builds a fresh Signature object, so no engine state carries over between calls. Signing
 * uses the private key, verifying uses the public one, and any checked failure comes out as
 * IllegalStateException.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class SignatureSigner
  implements Signer
{
  /**
   * Decoded once when the class loads; the two-argument constructor chooses between these two
   * names.
   */
  private static final String algorithmStandard = decodeString(decodeChars(""));
  private static final String algorithmAlternate = decodeString(decodeChars(""));
  private final String algorithm;
  private final PublicKey publicKey;
  private final PrivateKey privateKey;
  /**
   * Key algorithm name that selects algorithmAlternate when it matches case-insensitively.
   */
  private static final String decoded = decodeString(decodeChars(""));

  public SignatureSigner(String algorithm, PublicKey publicKey, PrivateKey privateKey)
  {
    // The algorithm goes through Assert.isValidString before it is stored; the keys are not
    // checked here.
    Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  public SignatureSigner(PublicKey publicKey, PrivateKey privateKey)
  {
    // Only the public key decides the algorithm; the private key's algorithm is not consulted.
    this(publicKey.getAlgorithm().equalsIgnoreCase(decoded) ? algorithmAlternate : algorithmStandard, publicKey, privateKey);
  }

  public SignatureSigner(KeyPair keyPair)
  {
    this(keyPair.getPublic(), keyPair.getPrivate());
  }

  public byte[] sign(byte[] data)
  {
    Assert.notNull(data);
    try
    {
      Signature signature = Signature.getInstance(this.algorithm);
      signature.initSign(this.privateKey);
      signature.update(data);
      return signature.sign();
    }
    catch (Exception e) {
      // Unknown algorithms, unusable keys and signing errors all end up here and are rethrown
      // unchecked with the original message.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public boolean verify(byte[] data, byte[] signatureBytes)
  {
    Assert.notNull(data);
    Assert.notNull(signatureBytes);
    try
    {
      Signature signature = Signature.getInstance(this.algorithm);
      signature.initVerify(this.publicKey);
      signature.update(data);
      // A well-formed signature that does not match gives false; a badly encoded one throws
      // SignatureException, which the catch below turns into IllegalStateException.
      return signature.verify(signatureBytes);
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  private static char[] decodeChars(String text)
  {
    // A single character gets an extra XOR before decodeString runs; other lengths pass through
    // unchanged.
    char[] eData = text.toCharArray();
    if (eData.length == 1) {
      eData[0] = (char)(eData[0] ^ 87);
    }
    return eData;
  }

  // XOR-decodes an encoded string constant with a five-character key
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5) {
      case 0:
        key = 83;
        break;
      case 1:
        key = 67;
        break;
      case 2:
        key = 14;
        break;
      case 3:
        key = 42;
        break;
      default:
        key = 87;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars).intern();
  }
}
