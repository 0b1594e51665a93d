/*
 * Runs key-pair generation and certificate creation as a LongTask whose title comes from a
 * localized string resource. execute generates a key pair with the configured algorithm and key
 * size through a named JCA provider, hands that pair to the CertificateGenerator, and stores both
 * results for the getters. startAndWait starts the task, calls assertSuccess, and returns the task
 * so callers can chain the getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificateGenerator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {
  private static final String taskTitle = decodeString(toDecodeBuffer(""));

  private final String algorithm;
  private final int keySize;
  private final CertificateGenerator certificateGenerator;
  /**
   * Both results stay null until execute has run; the certificate is set after the key pair
   * because it is built from that pair.
   */
  private KeyPair keyPair;
  private Certificate certificate;

  public KeyPairGenerationTask(
          EventContext eventContext,
          String algorithm,
          int keySize,
          CertificateGenerator certificateGenerator) {
    super(new StringResource(eventContext, taskTitle).toString(), true);
    Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    this.keySize = keySize;
    Assert.notNull(certificateGenerator);
    this.certificateGenerator = certificateGenerator;
  }

  public KeyPair getKeyPair() {
    return keyPair;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public KeyPairGenerationTask startAndWait() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  protected void execute() throws Exception {
    keyPair = generateKeyPair();
    certificate = certificateGenerator.createCertificate(keyPair);
  }

  private KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
    // getInstance throws NoSuchAlgorithmException or NoSuchProviderException if the algorithm or
    // the provider constant is not available, and a key size the algorithm rejects fails in
    // initialize; each generation gets a fresh SecureRandom.
    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, providerName);
    keyPairGenerator.initialize(keySize, new SecureRandom());
    return keyPairGenerator.generateKeyPair();
  }
  private static final String providerName = decodeString(toDecodeBuffer(""));
  /**
   * Returns the characters of s for decodeString; only a one-character string is first XORed with
   * 60, the key decodeString uses at every fifth position.
   */
  private static char[] toDecodeBuffer(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1){
      cs[0] = (char)(cs[0] ^ 60);
    }
    return cs;
  }
  // Decodes an obfuscated string constant with a repeating XOR key.
  private static String decodeString(char[] cs){
    int i = 0;
    for(int len = cs.length; len > i; i++){
      switch(i % 5){
      case 0:
        cs[i] = (char)(cs[i] ^ 28);
        break;
      case 1:
        cs[i] = (char)(cs[i] ^ 122);
        break;
      case 2:
        cs[i] = (char)(cs[i] ^ 98);
        break;
      case 3:
        cs[i] = (char)(cs[i] ^ 58);
        break;
      default:
        cs[i] = (char)(cs[i] ^ 60);
        break;
      }
    }
    return new String(cs).intern();
  }
}
