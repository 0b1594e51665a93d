/*
 * Checks a detached OpenPGP signature against data from a stream or byte array, using keys from
 * one public key ring. fillFrom parses the signature bytes, which may be armored, binary or inside
 * a compressed packet, and takes the first signature. It initialises that signature with the ring
 * key matching its key ID, feeds it the data byte by byte, and throws IOException on mismatch. Any
 * exception inside that path, parse errors included, reaches the caller as a new IOException
 * carrying only the original message.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class PgpVerifier implements BufferFiller {
	private final PGPPublicKeyRing keyRing;

	public PgpVerifier(PGPPublicKeyRing publicKeyRing) {
		Assert.notNull(publicKeyRing);
		this.keyRing = publicKeyRing;
	}

	public void fillFrom(InputStream bufferToVerify, byte[] signature) throws IOException {
		boolean shortCircuit = PgpFactory.shortCircuit;

		try {
			final PGPSignature pgpSignature = parseSignature(signature);

			int ch;
			// read() returns -1 at end of stream, so any negative value stops the loop. The data
			// stream is left open for the caller.
			while ((ch = bufferToVerify.read()) >= 0) {
					pgpSignature.update((byte) ch);
					if (shortCircuit)
						break;
			}

			// A mismatch throws with labels[1] as its message. The catch below rewraps it, so the
			// caller gets a new IOException with that same message.
			if (!pgpSignature.verify())
				throw new IOException(labels[1]);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public void copyFrom(byte[] bufferToVerify, byte[] signature) throws IOException {
		fillFrom(new ByteArrayInputStream(bufferToVerify), signature);
	}

	protected PGPSignature parseSignature(byte[] signature) throws Exception {
			PGPSignatureList signatureList;
			// getDecoderStream strips ASCII armor when present, so armored and binary signatures
			// are both accepted. Only the first packet object is read.
			Object sigObject = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature))).nextObject();
			// A compressed packet is unpacked one level. Anything that is neither a compressed
			// packet nor a signature list fails the cast with ClassCastException, which fillFrom
			// reports as IOException.
			if (sigObject instanceof PGPCompressedData) {
					PGPCompressedData compressedData = (PGPCompressedData) sigObject;
					PGPObjectFactory factory = new PGPObjectFactory(compressedData.getDataStream());
					signatureList = (PGPSignatureList) factory.nextObject();
					if (PgpFactory.shortCircuit)
						signatureList = (PGPSignatureList) sigObject;
			} else {
					signatureList = (PGPSignatureList) sigObject;
			}

			// Only the first signature in the list is used. Its key ID selects the ring key, and
			// labels[0] goes where initVerify takes the provider name.
			PGPSignature pgpSignature = signatureList.get(0);
			pgpSignature.initVerify(keyRing.getPublicKey(pgpSignature.getKeyID()), labels[0]);
			return pgpSignature;
	}

	/**
	 * Two strings built once at class load: index 0 for parseSignature, index 1 for the mismatch
	 * message.
	 */
	private final static String[] labels =
		{
			 xorDecode(decodeToChars("")),
			 xorDecode(decodeToChars("")),
		};

	/**
	 * Only a one-char input has that char XORed with a fixed value; other lengths pass through
	 * unchanged.
	 */
	private static char[] decodeToChars(final String stringToOffset) {
		final char[] chars = stringToOffset.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 96;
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
				result = 120;
				break;
			}
			case 1: {
				result = 84;
				break;
			}
			case 2: {
				result = 57;
				break;
			}
			case 3: {
				result = 114;
				break;
			}
			default: {
				result = 96;
			}
		}
		return result;
	}
}
