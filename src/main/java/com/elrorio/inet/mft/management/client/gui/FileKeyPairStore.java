/*
 * A key pair source backed by a file. getKeyPair reads the whole file into memory, passes the
 * bytes and password to a KeyPairLoader, and wraps the result in a KeyPairRecord. Writing is
 * refused, because setKeyPair always throws IOException. The loader, the file and the password
 * must all be non-null. The loader and file accessors synchronize on the instance; the password
 * accessors do not.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.CryptoException;
import com.elrorio.inet.io.KeyPairLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileKeyPairStore
  implements KeyPairImporter, KeyPairExporter
{
  protected KeyPairLoader keyPairSource;
  protected File file;
  protected char[] password;
  private static final String message = decode(toChars(""));
  
  public FileKeyPairStore(KeyPairLoader keyPairSource, File file, char[] password)
  {
    // Setters are used so the constructor applies the same non-null checks as later updates.
    setKeyPairSource(keyPairSource);
    setFile(file);
    setPassword(password);
  }
  
  public FileKeyPairStore(KeyPairLoader keyPairSource, File file) {
    // Defaults to an empty password array.
    this(keyPairSource, file, new char[0]);
  }
  
  public synchronized KeyPairLoader getKeyPairSource() {
    return keyPairSource;
  }
  
  public synchronized void setKeyPairSource(KeyPairLoader keyPairSource) {
    com.elrorio.util.Assert.notNull(keyPairSource);
    this.keyPairSource = keyPairSource;
  }
  
  public synchronized File getFile() {
    return file;
  }
  
  public synchronized void setFile(File file) {
    com.elrorio.util.Assert.notNull(file);
    this.file = file;
  }
  
  public char[] getPassword() {
    // Returns the stored array itself, so changes made by the caller affect later reads.
    return password;
  }
  
  public void setPassword(char[] password) {
    com.elrorio.util.Assert.notNull(password);
    this.password = password;
  }
  
  public synchronized KeyPairRecord getKeyPair()
    throws IOException
  {
    // The stream is closed in finally, on both success and failure.
    FileInputStream fpin = new FileInputStream(file); try {
      // The buffer is sized from the file length at the moment of the read.
      byte[] bytes = new byte[(int)file.length()];
      IOTools.read(bytes, fpin);
      // The password array is turned into a String for the loader.
      return new KeyPairRecord(keyPairSource.loadKeyPair(bytes, new String(password)));
    } catch (CryptoException e) {
      // A CryptoException is rethrown as an IOException that keeps only its message, not its
      // cause.
      throw new IOException(e.getMessage());
    } finally {
      IOTools.close(fpin);
    }
  }
  
  public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException
  {
    // Every call throws; this store never writes key pairs.
    throw new IOException(message);
  }
  
  /**
   * XORs the character only when the input has exactly one character.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x22;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decode(char[] chars)
  {
    // XORs each character with one of five keys chosen by index modulo 5 and interns the result.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 96;
        break;
      case 1:
        key = 86;
        break;
      case 2:
        key = 64;
        break;
      case 3:
        key = 91;
        break;
      default:
        key = 34;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
