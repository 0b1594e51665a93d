/*
 * Holds an algorithm name and two key specs and turns them into a KeyPair through the JCA
 * KeyFactory for that algorithm; construction also flips a global toggle when the static flag is
 * set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairBuilder {
  private String         algorithm     = null;
  private KeySpec        publicKeySpec  = null;
  private KeySpec        privateKeySpec = null;
  /**
   * Public mutable switch; while it is true, every new builder inverts Event.eventToggle once.
   */
  public static boolean  flag;

  public KeyPairBuilder(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
    super();

    Assert.isValidString(algorithm);
    Assert.notNull(publicKeySpec);
    Assert.notNull(privateKeySpec);

    this.algorithm      = algorithm;
    this.publicKeySpec  = publicKeySpec;
    this.privateKeySpec = privateKeySpec;

    if (flag)

      Event.eventToggle = !Event.eventToggle;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public KeySpec getPublicKeySpec() {
    return publicKeySpec;
  }

  public KeySpec getPrivateKeySpec() {
    return privateKeySpec;
  }

  public KeyPair generateKeyPair()
    throws KeyException, NoSuchAlgorithmException, InvalidKeySpecException {
    // NoSuchAlgorithmException if no provider supports the name, InvalidKeySpecException if either
    // spec does not fit it; both specs must describe keys of the same algorithm.
    KeyFactory factory = KeyFactory.getInstance(algorithm);
    PublicKey  publicKey  = factory.generatePublic(publicKeySpec);
    PrivateKey privateKey  = factory.generatePrivate(privateKeySpec);
    return new KeyPair(publicKey, privateKey);
  }

}
