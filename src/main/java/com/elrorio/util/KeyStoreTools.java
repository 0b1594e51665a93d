/*
 * Helpers that create KeyStore objects, load them from and save them to files or byte arrays, and
 * list their aliases. The file overloads of load chain down to the four-argument form, filling in
 * DEFAULT_TYPE and then a null provider. createNew follows the same provider choice as load but
 * starts from an empty store. Failures in the byte-array and createNew paths are rethrown as
 * unchecked exceptions, while the file paths declare the checked KeyStore and IO exceptions.
 */
package com.elrorio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility class to support common keystore operations
 */
public class KeyStoreTools {
  /**
   * Constant for PKCS keystore type
   */
  public static final String PKCS_TYPE = unmaskString(unmaskChars(""));

  /**
   * Constant for default keystore type
   */
  public static final String DEFAULT_TYPE = unmaskString(unmaskChars(""));

  /**
   * Constant for JKS keystore type
   */
  public static final String JKS_TYPE = unmaskString(unmaskChars(""));

  /**
   * Texts picked by index: 0 is the fromByteArray failure, 1 the logger name and 2 the warning
   * used by getAliases, 3 the toByteArray failure.
   */
  private static final String[] messages = {unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars(""))};

  /**
   * Serializes the store into memory with the same password that fromByteArray will need to read
   * it back. Any exception becomes a RuntimeException carrying only the fixed message, so the
   * cause is dropped.
   */
  public static byte[] toByteArray(KeyStore keystore, char[] password) {
    Assert.notNull(keystore);
    Assert.notNull(password);

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      keystore.store(stream, password);
      return stream.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException(messages[3]);
    }
  }

  /**
   * Note: DEFAULT_TYPE will be used for keystore type
   */
  public static KeyStore fromByteArray(byte[] data, char[] password) {
    // The bytes must be in DEFAULT_TYPE format, since no type can be passed here.
    Assert.notNull(data);
    Assert.notNull(password);

    ByteArrayInputStream stream = new ByteArrayInputStream(data);
    try {
      KeyStore result = KeyStore.getInstance(DEFAULT_TYPE);
      result.load(stream, password);
      return result;
    } catch (Exception e) {
      throw new IllegalArgumentException(messages[0]);
    }
  }

  /**
   * Copies the alias enumeration into a String array. When reading it throws, the error is logged
   * and an empty array is returned, so callers get an array rather than null.
   */
  public static String[] getAliases(KeyStore store) {
    List aliases = new ArrayList();
    try {
      Enumeration e = store.aliases();
      while (e.hasMoreElements()) {
        aliases.add(e.nextElement());
      }
      return (String[]) aliases.toArray(new String[aliases.size()]);
    } catch (Exception e) {
      java.util.logging.Logger.getLogger(messages[1]).log(Level.WARNING, messages[2], e);
    }
    return new String[0];
  }

  public static KeyStore load(String keystoreFileName, char[] password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
    return load(keystoreFileName, password, DEFAULT_TYPE);
  }

  public static KeyStore load(String keystoreFileName, char[] password, String keystoreType) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
    return load(keystoreFileName, password, keystoreType, null);
  }

  public static KeyStore load(String keystoreFileName, char[] password, String keystoreType, String providerName) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
    // A named provider is requested only when StringTools.isValidString accepts providerName; the
    // shorter overloads pass null for it.
    KeyStore keyStore = StringTools.isValidString(providerName) ? KeyStore.getInstance(keystoreType, providerName) : KeyStore.getInstance(keystoreType);
    FileInputStream fis = new FileInputStream(keystoreFileName);
    try {
      keyStore.load(fis, password);
    } finally {
      // Closing in finally releases the file even when load throws for a bad password or format.
      IOTools.close(fis);
    }
    return keyStore;
  }

  public static void store(KeyStore keystore, String keystoreFileName, char[] password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
    // Opening the stream creates or truncates the file before store runs.
    FileOutputStream fos = new FileOutputStream(keystoreFileName);
    try {
      keystore.store(fos, password);
    } finally {
      IOTools.close(fos);
    }
  }

  public static KeyStore createNew() {
    return createNew(DEFAULT_TYPE, "");
  }

  public static KeyStore createNew(String keystoreType, String providerName) {
    try {
      KeyStore result = StringTools.isValidString(providerName) ? KeyStore.getInstance(keystoreType, providerName)
              : KeyStore.getInstance(keystoreType);
      // Loading from a null stream initializes an empty store; a KeyStore must be loaded before
      // entries can be read or added.
      result.load(null, new char[0]);
      return result;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Private constructor keeps the class static-only.
   */
  private KeyStoreTools() {
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x43;
    }
    return result;
  }

  /**
   * XORs each char in place with one of five values cycled by index mod 5 (index 0 and 5 use 0x2,
   * index 1 uses 0x3b) and returns the interned result.
   */
  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x2 : ((i % 5) == 1 ? 0x3b : ((i % 5) == 2 ? 0x72 : ((i % 5) == 3 ? 0x19 : 0x43))));
    }
    return new String(maskedChars).intern();
  }
}
