/*
 * Adds RSA support to a session's key and signature events. Once a SourceEvent arrives, handle
 * binds this object on the session under five classes, each loaded by name and cached. Public keys
 * are carried as a header string followed by the exponent and modulus blocks, and signatures as
 * the same header followed by the signature bytes. onEvent and onStatus produce these forms, while
 * handleTransferEvent, handle(PayloadRequest) and onSession parse them back through stripHeader
 * and the matching reads. Each handler catches any Throwable, logs it and leaves its request
 * unanswered.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RSA public key encoding, signing and signature verification handler.
 */
public class RsaSignatureHandler implements CommandEventHandler2, EventHandlerListener, TransferEventHandler2, StatusEventHandler2, ProtocolEventListener, SessionEventHandler6 {
  /**
   * An empty name makes the Signature lookups use the default provider search instead of a named
   * provider.
   */
  private final String provider;
  private final Logger logger;
  /**
   * The header string that marks RSA data in every encoded key and signature. It is also the key
   * name that handleTransferEvent accepts.
   */
  private static final String messageType;
  private static final String keyAlgorithm;
  private static final String signatureAlgorithm;

  /**
   * strings is already filled at this point, because the class's static initializers finish before
   * any constructor runs.
   */
  public RsaSignatureHandler(String providerName) {
    Assert.notNull(providerName);
    provider = providerName;
    logger = Logger.getLogger(strings[0]);
  }

  public void handle(SourceEvent event) {
    Session session = event.getSource();
    // Each class is loaded on its first use and cached in a static field, so later events skip
    // Class.forName.
    session.bind(requestType != null ? requestType : (requestType = loadClass(strings[10])), this);
    session.bind(responseType != null ? responseType : (responseType = loadClass(strings[8])), this);
    session.bind(handshakeType != null ? handshakeType : (handshakeType = loadClass(strings[7])), this);
    session.bind(signatureType != null ? signatureType : (signatureType = loadClass(strings[9])), this);
    session.bind(keyType != null ? keyType : (keyType = loadClass(strings[6])), this);
  }

  public void onEvent(PublicKeyEvent2 event) {
    PublicKey key = event.getPublicKey();
    // Non-RSA keys are left for other handlers, and no response is set.
    if (!(key instanceof RSAPublicKey)) return;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RSAPublicKey rsa = (RSAPublicKey) key;
    try {
      // The header, exponent and modulus are written in the order that handleTransferEvent reads
      // them.
      ByteBlock.writeEncodedString(messageType, strings[1], out);
      // toByteArray gives big-endian two's complement, so an exponent of 65537 becomes the three
      // bytes 01 00 01. A modulus with its top bit set gains a leading 00 byte, which keeps it
      // positive when new BigInteger reads it back.
      ByteBlock.writeBytes(rsa.getPublicExponent().toByteArray(), out);
      ByteBlock.writeBytes(rsa.getModulus().toByteArray(), out);
      event.setResponse(out.toByteArray());
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[12], t);
    }
  }

  public void handleTransferEvent(KeyHandshakeRequest request) {
    // Only requests whose key name equals the RSA header are parsed here.
    if (!messageType.equals(request.getName())) return;

    ByteArrayInputStream in = new ByteArrayInputStream(request.getKeyData());
    try {
      // Checks the embedded header as well as the request name before any number is read.
      Assert.isTrue(ByteBlock.readEncodedString(in, strings[1]).equals(messageType), strings[3]);
      BigInteger exponent = new BigInteger(ByteBlock.readBytes(in));
      BigInteger modulus = new BigInteger(ByteBlock.readBytes(in));
      // The spec takes the modulus first, which is the reverse of the wire order.
      RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
      request.setPublicKey(KeyFactory.getInstance(keyAlgorithm).generatePublic(spec));
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[2], t);
    }
  }

  public void onStatus(SignCommand command) {
    PrivateKey key = command.getPrivateKey();
    if (!(key instanceof RSAPrivateKey)) return;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // A signer is built for each call, so no Signature state is shared between commands.
      Signature sig = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
      sig.initSign(key);
      sig.update(command.getPayload());
      byte[] signature = sig.sign();
      // The signature is wrapped in the same header form that stripHeader removes during
      // verification.
      ByteBlock.writeEncodedString(messageType, strings[1], out);
      ByteBlock.writeBytes(signature, out);
      command.setSignature(out.toByteArray());
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[4], t);
    }
  }

  /**
   * Returns only the raw signature bytes from a wrapped signature. A bad header is logged and
   * leaves the response unset.
   */
  public void handle(PayloadRequest request) {
    try {
      byte[] buffer = stripHeader(request.getPayload());
      request.setResponse(buffer);
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[13], t);
    }
  }

  public void onSession(VerifyRequest request) {
    PublicKey key = request.getPublicKey();
    if (!(key instanceof RSAPublicKey)) return;

    try {
      Signature sig = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
      sig.initVerify(key);
      sig.update(request.getPayload());
      // The request is marked handled only when verification succeeds. A false result, a malformed
      // signature or a provider error all leave it unhandled.
      if (sig.verify(stripHeader(request.getSignature()))) request.setHandled();
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[11], t);
    }
  }

  /**
   * Reads the header with the same strings[1] argument used when writing it. Any mismatch becomes
   * an IOException, and otherwise the next length-framed block is returned.
   */
  private byte[] stripHeader(byte[] data) throws Exception {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    if (!ByteBlock.readEncodedString(in, strings[1]).equals(messageType)) throw new IOException(strings[5]);
    return ByteBlock.readBytes(in);
  }

  static Class requestType;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * cause, so the lazy lookups need no throws clause.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError)
          (new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
  }

  static Class responseType;
  static Class handshakeType;
  static Class signatureType;
  static Class keyType;
  /**
   * This field is declared before the static block. Static initializers run in textual order, so
   * the array exists before the block fills indexes 0 to 13.
   */
  private static final String strings[] = new String[14];

  private static char[] decodeChars(String s) {
    char a[] = s.toCharArray();
    // Only one-character inputs are changed, by XOR with 13.
    if (a.length == 1)
      a[0] ^= 13;
    return a;
  }

  // Decodes an obfuscated string constant with a repeating five-character XOR key.
  private static String decodeString(char a[]) {
    // The XOR key cycles with the index mod 5, so index 9 uses '\r' and index 10 uses 'd' again.
    int b = 0;
    for (int i = a.length; b < i; b++) {
      char c;
      switch (b % 5) {
      case 0:
        c = '\u0064';
        break;

      case 1:
        c = '\u0019';
        break;

      case 2:
        c = '\001';
        break;

      case 3:
        c = '\006';
        break;

      default:
        c = '\r';
        break;
      }
      a[b] ^= c;
    }

    return (new String(a)).intern();
  }

  static {
    // All fifteen constants are set once, when the class loads.
    keyAlgorithm = decodeString(decodeChars(""));
    signatureAlgorithm = decodeString(decodeChars(""));
    messageType = decodeString(decodeChars(""));
    strings[0] = decodeString(decodeChars(""));
    strings[1] = decodeString(decodeChars(""));
    strings[2] = decodeString(decodeChars(""));
    strings[3] = decodeString(decodeChars(""));
    strings[4] = decodeString(decodeChars(""));
    strings[5] = decodeString(decodeChars(""));
    strings[6] = decodeString(decodeChars(""));
    strings[7] = decodeString(decodeChars(""));
    strings[8] = decodeString(decodeChars(""));
    strings[9] = decodeString(decodeChars(""));
    strings[10] = decodeString(decodeChars(""));
    strings[11] = decodeString(decodeChars(""));
    strings[12] = decodeString(decodeChars(""));
    strings[13] = decodeString(decodeChars(""));
  }
}
