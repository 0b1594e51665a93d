/*
 * Maps cipher names, case-insensitively, to CipherSpec2 entries holding a transformation and key
 * size, and builds Cipher objects from them. Names are upper-cased before every map access, so
 * register, contains, lookup and unregister agree on keys such as "aes" and "AES". getInstance
 * lazily creates one shared registry. The public constructors let callers build separate
 * registries, including copies of another registry's entries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherRegistry {

  /**
   * Synchronized so that concurrent first calls all see one shared instance.
   */
  public static synchronized CipherRegistry getInstance() {
    if (instance == null) {
      instance = new CipherRegistry();
    }
    return instance;
  }

  public CipherRegistry() {
  }

  public CipherRegistry(CipherRegistry reg) {
    Assert.notNull(reg);
    // Copies the map entries, so later register or unregister calls on either registry do not
    // affect the other, though both share the same CipherSpec2 objects.
    entries.putAll(reg.entries);
  }

  public void register(String name, String transformation, int keySize) {
    // Registering a name that is already present, in any letter case, fails the assertion rather
    // than replacing the entry.
    Assert.isTrue(!contains(name), strings[1]);
    // The key is upper-cased, but the spec keeps the name as given.
    entries.put(name.toUpperCase(), new CipherSpec2(name, transformation,
            keySize));
  }

  public void unregister(String name) {
    Assert.isTrue(contains(name), strings[0]);
    entries.remove(name.toUpperCase());
  }

  public void clear() {
    entries.clear();
  }

  public boolean contains(String name) {
    return entries.containsKey(name.toUpperCase());
  }

  public Cipher getCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
    CipherSpec2 spec = lookup(name);
    return spec.createCipher();
  }

  public Cipher getEncryptCipher(String name, KeyProvider key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
    CipherSpec2 spec = lookup(name);
    // The mode constant passed to initCipher is the only difference from getDecryptCipher.
    return spec.initCipher(key, Cipher.ENCRYPT_MODE);
  }

  public Cipher getDecryptCipher(String name, KeyProvider key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
    CipherSpec2 spec = lookup(name);
    return spec.initCipher(key, Cipher.DECRYPT_MODE);
  }

  public String getTransformation(String name) {
    return lookup(name).getAlgorithm();
  }

  public int getKeySize(String name) {
    return lookup(name).getKeySize();
  }

  private CipherSpec2 lookup(String name) {
    // Every getter goes through here, so an unknown name fails the assertion instead of returning
    // null.
    Assert.isTrue(contains(name), strings[0]);
    return (CipherSpec2) entries.get(name.toUpperCase());
  }

  private static CipherRegistry instance;
  private final HashMap entries = new HashMap();
  private static final String[] strings = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars(""))};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 16);
    }
    return c;
  }


  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 16;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }

}
