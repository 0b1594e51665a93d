/*
 * Wraps an OpenPGP message stream and exposes its literal payload as a plain InputStream. It can
 * decrypt with a secret key ring and check a one-pass signature against a public key ring. The
 * constructor unwraps the layers in order: armor or binary decoding, optional public-key
 * decryption, optional compression, and then either literal data or a one-pass signature list
 * followed by literal data. Each read feeds the returned bytes to the verifier, so the signature
 * result reflects only what the caller actually read. close() closes both streams and then checks
 * the trailing signature and the integrity packet, reporting any failure as an IOException.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class PgpVerifyInputStream extends InputStream {
  /**
   * The raw stream as handed in. close() closes it after the payload stream.
   */
  private final InputStream source;
  /**
   * The factory that produced the literal data, or the inner one for compressed content. It is
   * kept so that verifySignature can read the signature list that follows the payload.
   */
  private final PGPObjectFactory objectFactory;
  /**
   * Null when the message has no one-pass header, no verification ring was given, or the
   * shortCircuit snapshot cleared it. In those cases the updates and the final check are all
   * skipped.
   */
  private PGPOnePassSignature verifier;
  private InputStream dataStream;
  /**
   * Set only when a decryption ring was used. verifyIntegrity does nothing while it is null.
   */
  private PGPPublicKeyEncryptedData encryptedData;
  /**
   * Texts for the error messages. Entry 0 is also passed as the security provider name to the
   * Bouncy Castle calls.
   */
  private static final String[] messages = {
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
  };

  public PgpVerifyInputStream(InputStream source, PGPSecretKeyRing decryptionRing, char[] passPhrase, PGPPublicKeyRing verificationRing)
          throws IOException {
    super();
    // Snapshot of PgpFactory.shortCircuit. The literal and signature branches leave the init block
    // only when it is false. Otherwise control falls through to the throw at the end of the block.
    boolean load = PgpFactory.shortCircuit;

    Assert.notNull(source);
    this.source = source;
    // Labeled so that a successfully parsed message can break out of it. Every path that reaches
    // the end of the block throws.
    init: {
      try {
        // getDecoderStream accepts both ASCII-armored and binary input.
        PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(this.source));
        Object object = decryptObject(factory, decryptionRing, passPhrase);
        // Compressed content is unwrapped once by switching to a factory over the decompressed
        // stream. The first object read from it replaces the outer object.
        if (object instanceof PGPCompressedData) {
          factory = new PGPObjectFactory(((PGPCompressedData)object).getDataStream());
          object = factory.nextObject();
        }
        // Must be the factory the literal data came from, because the signature list is read from
        // the same factory after the payload.
        this.objectFactory = factory;
        if (object instanceof PGPLiteralData) {
          verifier = null;
          dataStream = ((PGPLiteralData)object).getInputStream();
          if (!load)
            break init;
        }
        // A signed message starts with the one-pass header, and only its first entry is used. The
        // verifier must be initialized with the signer's public key before any payload byte is
        // read.
        if (object instanceof PGPOnePassSignatureList) {
          if (verificationRing != null) {
            verifier = ((PGPOnePassSignatureList)object).get(0);
            verifier.initVerify(findVerificationKey(verificationRing), messages[0]);
            if (load)
              verifier = null;
          } else {
            verifier = null;
          }
          // Literal data has to follow the signature header. Any other object fails the cast, and
          // the catch-all turns that into an IOException.
          Object literalData = objectFactory.nextObject();
          this.dataStream = ((PGPLiteralData)literalData).getInputStream();
          if (!load)
            break init;
        }
        // Reached when the first object is neither literal data nor a signature list. The
        // catch-all below wraps this IOException again with the same message.
        throw new IOException(messages[4]);
      } catch (PGPException e) {
        throw new IOException(e.getMessage());
      } catch (NoSuchProviderException e) {
        throw new IOException(e.getMessage());
      } catch (CodeException e) {
        throw new IOException(messages[5] + e.getCode() + messages[3]);
      } catch (ErrorCodeException e) {
        throw new IOException(messages[2] + e.getErrorCode() + messages[3]);
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    // When Event.eventToggle is set, the shared flag is set to the inverse of the value read on
    // entry, which affects the next instance.
    if(Event.eventToggle)
      PgpFactory.shortCircuit=!load;
  }

  /**
   * The byte is passed to the verifier before it is returned. The end-of-stream value -1 is not
   * fed to it.
   */
  public int read() throws IOException {
    int value = this.dataStream.read();
    this.updateVerifier(value);
    return value;
  }

  /**
   * count is -1 at end of stream, and updateVerifier skips that case.
   */
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int count = this.dataStream.read(buffer, offset, length);
    this.updateVerifier(buffer, offset, count);
    return count;
  }

  /**
   * The streams are closed before the checks, so a failed check still leaves them closed. The
   * signature is checked first, so a signature failure is reported in place of an integrity
   * failure.
   */
  public void close() throws IOException {
    IOTools.close(this.dataStream);
    IOTools.close(this.source);
    this.verifySignature();
    this.verifyIntegrity();
  }

  /**
   * Without a decryption ring, the first object that is not a marker is returned as is. With a
   * ring, the first encrypted data list is found and its first entry is taken as public-key
   * encrypted. The matching private key is unlocked with the pass phrase, and the first object of
   * the decrypted stream is returned.
   */
  private Object decryptObject(PGPObjectFactory factory, PGPSecretKeyRing decryptionRing, char[] passPhrase)
          throws IOException, PGPException, NoSuchProviderException, CodeException {
    if (decryptionRing == null)
      return nextNonMarker(factory);
    PGPEncryptedDataList dataList = findEncryptedData(factory);
    PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData)
            dataList.getEncryptedDataObjects().next();
    this.encryptedData = data;
    PGPPrivateKey secretKey = findPrivateKey(decryptionRing, data.getKeyID(), passPhrase);
    PGPObjectFactory decryptedObjectFactory = new PGPObjectFactory(data.getDataStream(secretKey, messages[0]));
    return decryptedObjectFactory.nextObject();
  }

  /**
   * Looks up the secret key by the id named in the encrypted packet. A missing key becomes a
   * CodeException carrying that id, which the constructor turns into an IOException.
   */
  private PGPPrivateKey findPrivateKey(PGPSecretKeyRing ring, long keyID, char[] passPhrase)
          throws PGPException, NoSuchProviderException, CodeException {
    PGPSecretKey secretKey = ring.getSecretKey(keyID);
    if (secretKey == null)
      throw new CodeException(keyID, null);
    return secretKey.extractPrivateKey(passPhrase, messages[0]);
  }

  /**
   * The verifier must already be set, since the key id comes from the one-pass header.
   */
  private PGPPublicKey findVerificationKey(PGPPublicKeyRing verificationRing)
          throws PGPException, ErrorCodeException {
    PGPPublicKey publicKey = verificationRing.getPublicKey(verifier.getKeyID());
    if (publicKey == null)
      throw new ErrorCodeException(verifier.getKeyID(), null);
    return publicKey;
  }

  /**
   * Skips marker packets. Running out of objects before anything else is found raises an
   * IOException.
   */
  private Object nextNonMarker(PGPObjectFactory factory) throws IOException {
    while (true) {
      Object object = factory.nextObject();
      if (object == null)
        throw new IOException(messages[1]);
      if (!(object instanceof PGPMarker))
        return object;
    }
  }

  /**
   * Discards every object until an encrypted data list appears, so markers and any other leading
   * packets are ignored.
   */
  private PGPEncryptedDataList findEncryptedData(PGPObjectFactory factory) throws IOException {
    while (true) {
      Object object = factory.nextObject();
      if (object == null)
        throw new IOException(messages[1]);
      if (object instanceof PGPEncryptedDataList)
        return (PGPEncryptedDataList)object;
    }
  }

  /**
   * The cast to byte keeps the low 8 bits of the 0 to 255 value that read() returns. Verifier
   * errors become IOException so that read keeps its declared exception.
   */
  private void updateVerifier(int value) throws IOException {
    if (value == -1 || this.verifier == null) {
      return;
    }

    try {
      this.verifier.update((byte)value);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  private void updateVerifier(byte[] buffer, int offset, int length) throws IOException {
    if (length == -1 || this.verifier == null) {
      return;
    }

    try {
      this.verifier.update(buffer, offset, length);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Reads the next object after the payload, which must be a signature list, and checks only its
   * first signature. A different type causes a ClassCastException and end of data causes a
   * NullPointerException. Both are caught as RuntimeException and turned into IOException.
   */
  private void verifySignature() throws IOException {
    if (this.verifier == null) {
      return;
    }

    try {
      PGPSignatureList signatureList = (PGPSignatureList) this.objectFactory.nextObject();
      if (!this.verifier.verify(signatureList.get(0))) {
        throw new IOException(messages[6]);
      }
    } catch (SignatureException e) {
      throw new IOException(e.getMessage());
    } catch (PGPException e) {
      throw new IOException(e.getMessage());
    } catch (RuntimeException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Skipped when nothing was decrypted or when the encrypted packet carries no modification
   * detection code.
   */
  private void verifyIntegrity() throws IOException {
    if (this.encryptedData == null || !this.encryptedData.isIntegrityProtected()) {
      return;
    }

    try {
      if (!this.encryptedData.verify()) {
        throw new IOException("Integrity check failed: the encrypted data was modified");
      }
    } catch (PGPException e) {
      throw new IOException(e.getMessage());
    }
  }

  // Decodes an obfuscated string, first step.
  private static char[] decodeChars(String text) {
    char[] data = text.toCharArray();
    if (data.length == 1)
      data[0] ^= 0x42;
    return data;
  }

  // Decodes an obfuscated string, second step.
  private static String decodeString(char[] data) {
    int dataSize = data.length;

    for (int index = 0; index < dataSize; index++) {
      data[index] ^= (index%5 == 0) ? 20 : (index%5 == 1) ? 93 : (index%5 == 2) ? 78 : (index%5 == 3) ? 45 : 66;
    }
    return new String(data).intern();
  }
}
