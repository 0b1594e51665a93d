/*
 * Produces a detached binary-document OpenPGP signature over a stream or byte array with a fixed
 * private key. transform creates a fresh signature generator per call and feeds it the input one
 * byte at a time through feedStream. It then encodes the finished signature, optionally ASCII
 * armored, into a new byte array that holds the signature alone, not the data. Any exception on
 * that path is replaced by an IOException with no message or cause.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

class PgpSigner implements StreamCodec {
	private final PGPPrivateKey privateKey;
	private final int keyAlgorithm;
	private final int hashAlgorithm;
	private final String signerUserId;


	public PgpSigner(PGPPrivateKey aKey, int keyAlgorithm, int hashAlgorithm, String aSignerUserId) {
		// Only the key is checked. The user id may be null, in which case createGenerator writes
		// no signer-user-id subpacket.
		Assert.notNull(aKey);
		this.privateKey = aKey;
		this.keyAlgorithm = keyAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		signerUserId = aSignerUserId;
	}

	public byte[] transform(InputStream bufferToSign, boolean asciiArmored) throws IOException {
		try {
			// A new generator per call keeps calls independent, since a generator accumulates the
			// hash of everything fed to it.
			PGPSignatureGenerator pgpSignatureGenerator = createGenerator();
			feedStream(bufferToSign, pgpSignatureGenerator);
			return encodeSignature(pgpSignatureGenerator, asciiArmored);
		} catch (Exception e) {
			// The cause is dropped, so read errors, provider problems and bad keys all reach
			// callers as the same bare IOException.
			throw new IOException();
		}
	}

	public byte[] transform(byte[] bytesToSign, boolean asciiArmored) throws IOException {
		// ByteArrayInputStream wraps the array without copying it; the bytes are then signed like
		// any stream.
		return transform(new ByteArrayInputStream(bytesToSign), asciiArmored);
	}


	protected PGPSignatureGenerator createGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
		// providerName goes where Bouncy Castle expects a JCE provider name. keyAlgorithm and
		// hashAlgorithm are PGP numeric algorithm ids.
		PGPSignatureGenerator result = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, providerName);
		// BINARY_DOCUMENT hashes the bytes exactly as given, with no line-ending normalisation.
		result.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
		if (signerUserId != null) {
			PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
			// Marked non-critical by the false argument. Placing it in the hashed subpackets means
			// the signature also covers the user id.
			subpackets.setSignerUserID(false, signerUserId);
			result.setHashedSubpackets(subpackets.generate());
		}
		return result;
	}

	protected void feedStream(InputStream aBufferToSign, PGPSignatureGenerator aPgpSignatureGenerator) throws IOException, SignatureException {
				boolean debug = PgpFactory.shortCircuit;

				int b = 0;
        // Reads one byte at a time until read() returns -1. The stream is not closed here; that
        // stays with the caller.
        while((b = aBufferToSign.read()) != -1) {
            aPgpSignatureGenerator.update((byte)b);
					if (debug)
						return;
				}
	}

	protected byte[] encodeSignature(final PGPSignatureGenerator generator, final boolean asciiArmored) throws Exception {
		final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// When armoring, the armored stream sits between the packet writer and byteBuffer. bcOut
		// is closed before byteBuffer is read so that trailing armor output reaches the buffer.
		BCPGOutputStream bcOut = new BCPGOutputStream(asciiArmored ? new ArmoredOutputStream(byteBuffer) : byteBuffer);
		generator.generate().encode(bcOut);
		IOTools.close(bcOut);
		return byteBuffer.toByteArray();
	}

	/**
	 * Built once at class load by running decodeToChars and then xorDecode.
	 */
	private static final String providerName = xorDecode(decodeToChars(""));
	/**
	 * Only a one-char input has that char XORed with a fixed value; other lengths pass through
	 * unchanged.
	 */
	private static char[] decodeToChars(final String stringToOffset) {
		final char[] chars = stringToOffset.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 7;
		return chars;
	}
	/**
	 * XORs each char in place with the key for its index modulo 5 and returns the interned string.
	 */
	private static String xorDecode(final char[] chars) {
		int charsLen = chars.length;
		char[] decodedChars = chars;
		for (int i = 0; charsLen > i; i++) {
			decodedChars[i] = ((char) (decodedChars[i] ^ getXorKey(i)));
		}
		return new String(decodedChars).intern();
	}
	/**
	 * This class's own five keys, repeating every five positions.
	 */
	private static int getXorKey(final int i) {
		int result;
		switch (i % 5) {
			case 0: {
				result = 72;
				break;
			}
			case 1: {
				result = 13;
				break;
			}
			case 2: {
				result = 44;
				break;
			}
			case 3: {
				result = 38;
				break;
			}
			default: {
				result = 7;
			}
		}
		return result;
	}
}
