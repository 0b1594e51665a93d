/*
 * Reads and writes a public key as an OpenPGP key file through the Bouncy Castle API. setPublicKey
 * writes ASCII-armored output. With a private key set, it builds a public key ring whose master
 * key and subkey come from the same key pair; otherwise it writes the bare public key packet.
 * getPublicKey accepts armored or binary input and returns the first encryption-capable key found
 * across all rings, together with its creation time. toAlgorithmId maps the Java algorithm name to
 * a numeric library id for both write paths.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {
  protected File file;
  protected String userId;
  /**
   * A null private key is allowed and makes setPublicKey write only the bare public key instead of
   * a key ring; userId is only used on the key ring path.
   */
  protected PrivateKey privateKey;

  public PgpPublicKeyFile(File file, String userId, PrivateKey privateKey) {
    setFile(file);
    setUserId(userId);
    setPrivateKey(privateKey);
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public void setPrivateKey(PrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  public void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
    OutputStream out = new FileOutputStream(file);
    OutputStream armoredOut = new ArmoredOutputStream(out);
    try {
      if (privateKey != null) {
        writeSigningKeyRing(publicKeyRecord, armoredOut);
      } else {
        writePublicKey(publicKeyRecord, armoredOut);
      }
    } catch (Exception e) {
      // Failures during encoding are rethrown as a new IOException carrying only the original
      // message, without the cause.
      throw new IOException(e.getMessage());
    } finally {
      // The armoring stream is closed before the file stream so it can write its trailer into the
      // still-open file.
      IOTools.close(armoredOut);
      IOTools.close(out);
    }
  }

  public PublicKeyRecord getPublicKey() throws IOException {
    // getDecoderStream accepts both armored and binary key data.
    InputStream in = PGPUtil.getDecoderStream(new FileInputStream(file));
    try {
      PGPPublicKeyRingCollection col = new PGPPublicKeyRingCollection(in);
      for (Iterator keyRings = col.getKeyRings(); keyRings.hasNext();) {
        PGPPublicKeyRing keyRing = (PGPPublicKeyRing) keyRings.next();
        for (Iterator publicKeys = keyRing.getPublicKeys(); publicKeys.hasNext();) {
          PGPPublicKey publicKey = (PGPPublicKey) publicKeys.next();
          // Keys that cannot encrypt are skipped; the first encryption-capable key in ring and key
          // iteration order is returned.
          if (publicKey.isEncryptionKey()) {
            return new PublicKeyRecord(publicKey.getKey(encodedStrings[0]), publicKey.getCreationTime());
          }
        }
      }
      // This IOException is itself caught below and rethrown as a new IOException with the same
      // message.
      throw new IOException(encodedStrings[5]);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      IOTools.close(in);
    }
  }

  private void writeSigningKeyRing(PublicKeyRecord publicKeyRecord,
                                   OutputStream out) throws Exception {
    // The record's public key and the configured private key form one pair that serves as both
    // master key and subkey; only the algorithm id differs, chosen with sub false for the master
    // key and true for the subkey.
    KeyPair pair = new KeyPair(publicKeyRecord.getKey(), privateKey);
    PGPKeyPair signingKeyPair = new PGPKeyPair(toAlgorithmId(publicKeyRecord.getKey().getAlgorithm(), false), pair,
                                               publicKeyRecord.getCreationDate(), encodedStrings[0]);
    // The ring generator gets the userId, the fixed passphrase and a fresh SecureRandom, and the
    // same constant used in the other library calls is passed as the provider argument.
    PGPKeyRingGenerator pgpGen = new PGPKeyRingGenerator(
            19, signingKeyPair,
            userId,
            9,
            passphrase,
            true,
            null,
            null,
            new SecureRandom(),
            encodedStrings[0]);
    pgpGen.addSubKey(new PGPKeyPair(
            toAlgorithmId(
                    publicKeyRecord.getKey().getAlgorithm(), true), pair,
            publicKeyRecord.getCreationDate(), encodedStrings[0]));
    // Only the public ring is encoded, so no secret key material reaches the file.
    PGPPublicKeyRing pkr = pgpGen.generatePublicKeyRing();
    pkr.encode(out);
  }

  private void writePublicKey(PublicKeyRecord publicKeyRecord,
                              OutputStream out) throws Exception {
    // A bare key always uses the id chosen with sub set to true.
    PGPPublicKey publicKey =
            new PGPPublicKey(
                    toAlgorithmId(publicKeyRecord.getKey().getAlgorithm(), true),
                    publicKeyRecord.getKey(), publicKeyRecord.getCreationDate(), encodedStrings[0]);
    publicKey.encode(out);
  }

  /**
   * Compares case-insensitively against three algorithm name constants. For the first, sub gives 2
   * and otherwise 1; the second always gives 17; for the third, sub gives 16 and otherwise 20. Any
   * other name throws IllegalArgumentException, whose message is a constant prefix followed by the
   * name.
   */
  private static int toAlgorithmId(String algorithm, boolean sub) {
    if (algorithm.equalsIgnoreCase(encodedStrings[2])) {
      return sub
             ? 2
             : 1;
    } else if (algorithm.equalsIgnoreCase(encodedStrings[3])) {
      return 17;
    } else if (algorithm.equalsIgnoreCase(encodedStrings[4])) {
      return sub
             ? 16
             : 20;
    }
    throw new IllegalArgumentException(encodedStrings[1] + algorithm);
  }

  private static final char[] passphrase = decodeString(toDecodeBuffer("")).toCharArray();
  private static final String[] encodedStrings = {
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer(""))
  };
  /**
   * Returns the characters of s for decodeString; only a one-character string is first XORed with
   * 8, the key decodeString uses at every fifth position.
   */
  private static char[] toDecodeBuffer(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1){
      cs[0] = (char)(cs[0] ^ 8);
    }
    return cs;
  }
  // Decodes an obfuscated string constant with a repeating XOR key.
  private static String decodeString(char[] cs){
    int i = 0;
    for(int len = cs.length; len > i; i++){
      switch(i % 5){
      case 0:
        cs[i] = (char)(cs[i] ^ 5);
        break;
      case 1:
        cs[i] = (char)(cs[i] ^ 108);
        break;
      case 2:
        cs[i] = (char)(cs[i] ^ 88);
        break;
      case 3:
        cs[i] = (char)(cs[i] ^ 115);
        break;
      default:
        cs[i] = (char)(cs[i] ^ 8);
        break;
      }
    }
    return new String(cs).intern();
  }
}
