/*
 * Describes a symmetric cipher by a display name, a JCA transformation string and a positive key
 * size, and builds javax.crypto Cipher objects from it. The bare algorithm name is derived once in
 * the constructor from the transformation. createCipher returns an uninitialized instance.
 * initCipher asks a KeyProvider for a key of that algorithm and size and for random IV bytes sized
 * to the cipher's block, then initializes the cipher in the caller's mode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2 {

  private static final char separator = '/';

  private final String name;

  private final String algorithm;

  private final String transformation;

  /**
   * Passed unchanged to KeyProvider.createKey. The constructor requires it to be greater than
   * zero.
   */
  private final int keySize;

  public CipherSpec2(String name, String transformation, int keySize) {
    Assert.isValidString(name);
    Assert.isValidString(transformation);
    // Zero or negative sizes fail here with keySizeMessage.
    Assert.greater(keySize, 0L, keySizeMessage);

    this.name = name;
    this.transformation = transformation;
    this.keySize = keySize;

    // Takes the text before the first '/'. For example, "AES/CBC/PKCS5Padding" gives "AES", while
    // a transformation with no '/', such as "AES", is used whole.
    int slashIndex = this.transformation.indexOf(separator);
    this.algorithm = slashIndex >= 0 ? this.transformation.substring(0, slashIndex) : this.transformation;
  }

  public String getName() {
    return name;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getTransformation() {
    return transformation;
  }

  public int getKeySize() {
    return keySize;
  }

  public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // Each call returns a fresh Cipher, and the caller must initialize it before use.
    return Cipher.getInstance(transformation);
  }

  public Cipher initCipher(KeyProvider keyProvider, int cipherModeCode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
    boolean flag = KeyPairBuilder.flag;
    // A new instance per call means no two callers share cipher state.
    Cipher cipher = Cipher.getInstance(transformation);
    // Arguments are evaluated left to right, so the key is created before the IV bytes are
    // requested. The IV length is the new cipher's getBlockSize, for example 16 for an AES-based
    // transformation.
    cipher.init(
            cipherModeCode,
            keyProvider.createKey(algorithm, keySize),
            new IvParameterSpec(keyProvider.randomBytes(cipher.getBlockSize())));
    if (Event.eventToggle) {
      KeyPairBuilder.flag = !flag;
    }
    return cipher;
  }

  private static final String keySizeMessage = unmask(toChars(""));

  /**
   * One-character literals get an extra XOR with 0x42 before unmask runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x42;
    }
    return chars;
  }

  // Reverses the XOR mask applied to the string constants.
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // For example, position 3 uses key 29, and position 8 (8 % 5 = 3) uses it again.
      switch (i % 5) {
        case 0:
          key = 36;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 29;
          break;
        default:
          key = 66;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
