/*
 * Builds an OpenPGP message in two phases. While data is written, it goes into a literal data
 * packet inside a compressed-data packet whose output collects in an in-memory buffer, and each
 * byte also feeds the signature generator when one exists. On close, the signature is generated,
 * the literal and compressed streams are closed, and the buffered bytes are copied to the target.
 * They pass through the encryption generator when a key was given and are wrapped in ASCII armor
 * when requested. Encrypted output reaches the target only during close.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.Buffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

/**
 * Output stream that writes its data as an OpenPGP literal data packet,
 * optionally signed, compressed, encrypted and ASCII-armored.
 */
class PgpEncryptingStream extends OutputStream {
    /**
     * Size passed to the AdaptiveBuffer that collects packet output before encryption.
     */
    private static final int BUFFER_SIZE = 1024;

    private final OutputStream target;

    private final OutputStream armoredOut;

    private final PGPEncryptedDataGenerator encryptedDataGenerator;

    private final Buffer plainBuffer;

    private final OutputStream compressedOut;

    private final PGPSignatureGenerator signatureGenerator;

    private final OutputStream literalOut;

    /**
     * Provider name handed to the Bouncy Castle generators, built once at class load.
     */
    private static final String providerName = decodeString(decodeChars(""));

    public PgpEncryptingStream(OutputStream target, int encryptCipher,
                               PGPPublicKey encryptionKey, PGPPrivateKey signingKey,
                               int signatureKeyAlgorithm, int signatureHashAlgorithm, String signerId,
                               String fileInputName, long fileLength, Date modDate,
                               boolean armored, boolean withIntegrityPacket, boolean compressed)
            throws IOException {
        boolean debug = StateFlags.enabled;
        Assert.notNull(target);

        this.target = target;
        this.armoredOut = armored ? new ArmoredOutputStream(this.target) : this.target;
        this.encryptedDataGenerator = createEncryptedDataGenerator(
                encryptCipher, encryptionKey, withIntegrityPacket);
        // Order matters here: the buffer must exist before the compressed stream that writes into
        // it, and compressedOut must exist before createSignatureGenerator encodes the one-pass
        // header into it.
        this.plainBuffer = new AdaptiveBuffer(BUFFER_SIZE);
        this.compressedOut = createCompressedOutput(compressed);
        this.signatureGenerator = createSignatureGenerator(
                signingKey, signatureKeyAlgorithm, signatureHashAlgorithm, signerId);
        // The literal packet opens last, so the one-pass header comes before it in the compressed
        // stream. Its BINARY type matches the signature's BINARY_DOCUMENT type.
        this.literalOut = new PGPLiteralDataGenerator().open(
                this.compressedOut, PGPLiteralData.BINARY, fileInputName, fileLength, modDate);
        // When StateFlags.enabled is set, each construction flips the shared Event.toggled flag.
        if (debug) {
            Event.toggled = !Event.toggled;
        }
    }

    public void write(int b) throws IOException {
        // Each byte goes into the literal packet and into the signature hash together, so the
        // signature covers exactly the bytes written.
        this.literalOut.write(b);
        updateSignature(b);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        this.literalOut.write(bytes, off, len);
        updateSignature(bytes, off, len);
    }

    public void close() throws IOException {
        // The signature and inner streams must be closed first so the buffer holds the complete
        // packet sequence before copyEncryptedData reads it.
        closeLiteralOutputs();
        try {
            copyEncryptedData();
        } finally {
            // The finally block closes the outputs and releases the buffer even when copying
            // fails.
            IOTools.close(this.armoredOut);
            IOTools.close(target);
            this.plainBuffer.close();
        }
    }

    private PGPEncryptedDataGenerator createEncryptedDataGenerator(
            int encryptCipher, PGPPublicKey encryptionKey, boolean withIntegrityPacket)
            throws IOException {
        // With no encryption key, the buffered packets are later copied to the output as they are.
        if (encryptionKey == null) {
            return null;
        }

        try {
            PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
                    encryptCipher, withIntegrityPacket, new SecureRandom(), providerName);
            encryptedDataGenerator.addMethod(encryptionKey);
            return encryptedDataGenerator;
        } catch (Exception e) {
            // Any exception from the generator is rethrown as an IOException carrying only its
            // message.
            throw new IOException(e.getMessage());
        }
    }

    private OutputStream createCompressedOutput(boolean compressed)
            throws IOException {
        BufferOutputStream unencrypted = new BufferOutputStream(this.plainBuffer);
        // ZIP is used when compressed is true, and the uncompressed algorithm otherwise; either
        // way the literal packet sits inside a compressed-data packet that writes to the buffer.
        return new PGPCompressedDataGenerator(compressed
                              ? CompressionAlgorithmTags.ZIP : CompressionAlgorithmTags.UNCOMPRESSED)
                              .open(unencrypted);
    }

    private PGPSignatureGenerator createSignatureGenerator(PGPPrivateKey signingKey,
                                int keyAlgorithm, int hashAlgorithm, String signerId) throws IOException {
        // With no signing key, no one-pass header or signature is written, and updateSignature and
        // writeSignature return at once on the same null check.
        if (signingKey == null) {
            return null;
        }

        try {
            PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(
                keyAlgorithm, hashAlgorithm, providerName);
            signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);

            if (signerId != null) {
                PGPSignatureSubpacketGenerator signatureSubPacketGen = new PGPSignatureSubpacketGenerator();
                // Adds the signer's user ID as a non-critical hashed subpacket.
                signatureSubPacketGen.setSignerUserID(false, signerId);
                PGPSignatureSubpacketVector packetVector = signatureSubPacketGen.generate();
                signatureGenerator.setHashedSubpackets(packetVector);
            }

            // The one-pass header goes into compressedOut before the literal packet is opened, so
            // a reader meets it ahead of the data it covers.
            PGPOnePassSignature pgpOnePassSignature = signatureGenerator.generateOnePassVersion(false);
            pgpOnePassSignature.encode(
                    compressedOut);
            return signatureGenerator;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private void updateSignature(int b) throws IOException {
        if (signatureGenerator == null) {
            return;
        }

        try {
            this.signatureGenerator.update((byte)b);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private void updateSignature(byte[] bytes, int off, int len) throws IOException {
        if (signatureGenerator == null) {
            return;
        }

        try {
            this.signatureGenerator.update(bytes, off, len);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private void closeLiteralOutputs() throws IOException {
        try {
            writeSignature();
        } finally {
            IOTools.close(this.literalOut);
            IOTools.close(this.compressedOut);
        }
    }

    private void writeSignature() throws IOException {
        if (signatureGenerator == null) {
            return;
        }

        try {
            // Generates the signature over every byte passed through updateSignature.
            this.signatureGenerator.generate().encode(this.literalOut);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private void copyEncryptedData() throws IOException {
        InputStream unencrypted = null;
        OutputStream encrypted = null;
        try {
            unencrypted = new BufferInputStream(this.plainBuffer);

            // The length given to open is what available() reports for the buffer stream once all
            // packets have been written.
            encrypted = (this.encryptedDataGenerator != null)
                    ? this.encryptedDataGenerator.open(this.armoredOut, unencrypted.available())
                    : this.armoredOut;

            // Without a generator, encrypted is armoredOut itself, so the packets are copied out
            // unencrypted.
            IOTools.copy(unencrypted, encrypted);
        } catch (PGPException e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(unencrypted);
            IOTools.close(encrypted);
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 104;
        return chars;
    }

    /**
     * Each character is XORed with one of five key values chosen by its index modulo 5.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x7f : i%5 == 1 ? 0x36 : i%5 == 2 ? 0x02 : i%5 == 3 ? 0x0b : 0x68);
        }
        return new String(chars).intern();
    }
}
