/*
 * Builds PGP encryptors, signers, verifiers and key holders, converting JDK keys from key-store
 * records into Bouncy Castle PGP keys where needed. Loading the class registers the Bouncy Castle
 * JCE provider. Each instance fixes two ints at construction. keyVersion reaches encryptors as
 * cipherAlgorithm. symmetricId reaches encryptors as compressionAlgorithm and signers as
 * hashAlgorithm. Methods that convert keys rethrow any exception as an IllegalStateException
 * carrying only its message.
 */
package com.elrorio;

import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpFactory implements CryptoFactory {
	private final int keyVersion;
	private final int symmetricId;
	public static boolean shortCircuit = false;

	static {
		// Runs once per class load, before any instance exists. Security.addProvider ignores the
		// call if a provider of the same name is already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	public PgpFactory(int keyVersion, int symmetricId) {
		this.keyVersion = keyVersion;
		this.symmetricId = symmetricId;
	}

	public PgpFactory() {
			// Delegates to the two-int constructor, so these defaults reach every encryptor and
			// signer this instance builds.
			this(0x3, 0x2);
	}

	public Encryptor createEncryptor(PublicKeyRecord aPublicKeyRecord, KeyPairRecord aSigningKey, String aUserIdentifier) {
		try {
			// A null record yields a null encryption key rather than an error. Converting with
			// isEncryptionKey true makes an ElGamal key get ELGAMAL_ENCRYPT instead of
			// ELGAMAL_GENERAL.
			PGPPublicKey encryptionKey = aPublicKeyRecord != null ? toPgpPublicKey(aPublicKeyRecord.getKey(), aPublicKeyRecord.getCreationDate(), true) : null;
			PGPPrivateKey signingKey = null;
			// Stays 0 when no signing key is given; PgpEncryptor receives it as its hashAlgorithm
			// argument.
			int keyAlgorithm = 0;
			if (aSigningKey != null) {
				// The public half is wrapped only to obtain the key ID that the PGPPrivateKey is
				// tagged with. The record's creation date goes into that wrapper.
				PGPPublicKey publicKey = toPgpPublicKey(aSigningKey.getPublic(), aSigningKey.getCreationDate(), false);
				signingKey = toPgpPrivateKey(aSigningKey.getPrivate(), publicKey.getKeyID());
				// A null private key or an unknown algorithm name fails here and ends in the catch
				// below.
				keyAlgorithm = algorithmId(aSigningKey.getPrivate().getAlgorithm(), false);
			}
			return new PgpEncryptor(encryptionKey, keyVersion, signingKey, keyAlgorithm, symmetricId, aUserIdentifier);
		} catch (Exception e) {
			// Only the message survives; the original exception type and stack trace are not kept.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public Encryptor createEncryptorFromKeys(PGPPublicKey aEncryptionKey, PGPPrivateKey aSigningKey, String aUserIdentifier) {
		// Takes ready-made PGP keys, so no conversion or exception wrapping happens. With a null
		// signing key the hash slot gets 0.
		return new PgpEncryptor(aEncryptionKey, keyVersion, aSigningKey, aSigningKey != null ? algorithmId(aSigningKey.getKey().getAlgorithm(), false) : 0, symmetricId, aUserIdentifier);
	}

	public FileCodec createKeyHolderFromJdkKeys(PrivateKey aPrivateKey, PublicKey aPublicKey) {
		throw new UnsupportedOperationException();
	}

	public FileCodec createKeyHolder(PGPSecretKeyRing aPgpSecretKeyRing, char[] aPassPhrase, PGPPublicKeyRing aPublicKeyRing) {
		return new PgpKeyHolder(aPgpSecretKeyRing, aPassPhrase, aPublicKeyRing);
	}

	public StreamCodec createSigner(KeyPairRecord aKeyPair) {
		// Unlike createEncryptor, a null key pair or a null private key ends in
		// IllegalStateException, since algorithmId is called on the private key's algorithm.
		try {
			PGPPublicKey publicKey = toPgpPublicKey(aKeyPair.getPublic(), aKeyPair.getCreationDate(), false);
			PGPPrivateKey signingKey = toPgpPrivateKey(aKeyPair.getPrivate(), publicKey.getKeyID());
			// A non-null user id is passed here, so PgpSigner adds its signer-user-id subpacket.
			return new PgpSigner(signingKey, algorithmId(aKeyPair.getPrivate().getAlgorithm(), false), symmetricId, "");
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public StreamCodec createSignerFromKey(PGPPrivateKey aPrivateKey, String aUserIdentifier) {
		return new PgpSigner(aPrivateKey, algorithmId(aPrivateKey.getKey().getAlgorithm(), false), symmetricId, aUserIdentifier);
	}

	public BufferFiller createVerifier(PublicKey aPublicKey) {
		try {
			// A JDK key carries no creation date, so the current time is stamped on the wrapper.
			// The key is then re-read from its encoding into a one-key PGPPublicKeyRing.
			PGPPublicKey pgpPublicKey = toPgpPublicKey(aPublicKey, new Date(), false);
			return new PgpVerifier(new PGPPublicKeyRing(pgpPublicKey.getEncoded()));
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public BufferFiller createVerifierFromRing(PGPPublicKeyRing aRing) {
		return new PgpVerifier(aRing);
	}

	private PGPPublicKey toPgpPublicKey(PublicKey aPublicKey, Date aCreationDate, boolean isEncryptionKey) throws PGPException, NoSuchProviderException {
		// Returns null for a null key. labels[4] is passed where this Bouncy Castle constructor
		// takes the provider name.
		return aPublicKey != null ? new PGPPublicKey(algorithmId(aPublicKey.getAlgorithm(), isEncryptionKey), aPublicKey, aCreationDate, labels[4]) : null;
	}

	private PGPPrivateKey toPgpPrivateKey(PrivateKey aPrivateKey, long aKeyID) {
		return aPrivateKey != null ? new PGPPrivateKey(aPrivateKey, aKeyID) : null;
	}

	/**
	 * Compares the JDK algorithm name case-insensitively with labels[3], labels[1] and labels[0]
	 * in that order, mapping them to RSA_GENERAL, DSA or an ElGamal id. The encrypt flag matters
	 * only for ElGamal. Any other name throws IllegalArgumentException with labels[2] followed by
	 * the name as its message.
	 */
	private int algorithmId(String aAlgorithmName, boolean encrypt) {
		if (aAlgorithmName.equalsIgnoreCase(labels[3]))
			return PGPPublicKey.RSA_GENERAL;
		else if (aAlgorithmName.equalsIgnoreCase(labels[1]))
			return PGPPublicKey.DSA;
		else if (aAlgorithmName.equalsIgnoreCase(labels[0]))
			return encrypt ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
		else
			throw new IllegalArgumentException(new StringBuffer().append(labels[2]).append(aAlgorithmName).toString());
	}

	/**
	 * Five strings built once at class load; algorithmId and toPgpPublicKey index them 0 to 4.
	 */
	private final static String[] labels =
		{
			 xorDecode(decodeToChars("")),
			 xorDecode(decodeToChars("")),
			 xorDecode(decodeToChars("")),
			 xorDecode(decodeToChars("")),
			 xorDecode(decodeToChars("")),
		};

	/**
	 * Same scheme as in PgpEncryptor: only a one-char input has that char XORed with a fixed
	 * value.
	 */
	private static char[] decodeToChars(final String stringToOffset) {
		final char[] chars = stringToOffset.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 62;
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
				result = 45;
				break;
			}
			case 1: {
				result = 87;
				break;
			}
			case 2: {
				result = 101;
				break;
			}
			case 3: {
				result = 112;
				break;
			}
			default: {
				result = 62;
			}
		}
		return result;
	}
}
