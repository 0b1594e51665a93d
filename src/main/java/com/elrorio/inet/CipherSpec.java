/*
 * Describes one cipher algorithm with an optional provider and builds initialized Cipher objects
 * for it. The block size is found once in the constructor by creating a throwaway Cipher, so an
 * algorithm the platform cannot supply fails at construction with IllegalArgumentException.
 * createCipher obtains a fresh Cipher the same way and initializes it with a SecretKeySpec and an
 * IV.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec {
  public CipherSpec(AlgorithmRegistry provider, String algorithm, int mode) {
    this.provider = provider;
    this.algorithm = algorithm;
    this.mode = mode;
    this.blockSize = computeBlockSize();
  }

  public Cipher createCipher(byte[] key, byte[] iv, int mode)
          throws WrappedIOException {
    Cipher rc = null;
    // One reserved algorithm name bypasses lookup and returns a NullCipher, ignoring the key, the
    // IV and the mode.
    if (algorithm.equals(strings[0])) {
      return new NullCipher();
    }
    try {
      // When AlgorithmRegistry.nameOf gives a provider name, the lookup is tied to that provider;
      // otherwise the default provider search is used.
      rc = AlgorithmRegistry.nameOf(provider) != null ? Cipher.getInstance(algorithm,
              AlgorithmRegistry.nameOf(provider))
              : Cipher.getInstance(algorithm);
      initCipher(rc, mode, key, iv);
    } catch (Exception e) {
      // Every failure, from lookup or from init, reaches the caller as a WrappedIOException
      // carrying the original cause.
      throw new WrappedIOException(e);
    }
    return rc;
  }

  private int computeBlockSize() {
    if (algorithm.equals(strings[0])) {
      return new NullCipher().getBlockSize();
    }
    try {
      Cipher cipher = AlgorithmRegistry.nameOf(provider) != null ? Cipher.getInstance(algorithm,
              AlgorithmRegistry.nameOf(provider))
              : Cipher.getInstance(algorithm);

      return cipher.getBlockSize();
    } catch (Exception ex) {
      throw new IllegalArgumentException(strings[1] +
              algorithm);
    }
  }

  private void initCipher(Cipher cipher, int opmode, byte[] key, byte[] iv)
          throws Exception {
    SecretKey skey;

    String alg = cipher.getAlgorithm();
    // The key algorithm is the part before the first slash, so "AES/CBC/PKCS5Padding" yields
    // "AES"; a slash at index 0 leaves the name whole.
    int p = alg.indexOf('/');
    if (p > 0) {
      alg = alg.substring(0, p);
    }
    skey = new SecretKeySpec(key, alg);
    // An IvParameterSpec is always built, and its constructor rejects a null array, so iv must be
    // non-null.
    cipher.init(opmode, skey, new IvParameterSpec(iv));
  }

  public String algorithm;
  public int blockSize;
  public int mode;
  private final AlgorithmRegistry provider;
  private static final String strings[] = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 30);
    }
    return c;
  }


  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 24;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 30;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }
}
