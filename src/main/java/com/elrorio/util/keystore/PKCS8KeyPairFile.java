/*
 * Loads a key pair from a file holding a DER-encoded PKCS#8 private key, and writes a key pair
 * back as the private key's encoding alone. getKeyPair reads the whole file and tries to parse it
 * with two key algorithms in turn. Because PKCS#8 holds only the private half, it then rebuilds
 * the matching public key from the private key's own values. Both directions share the file and
 * provider fields, and the synchronized methods keep one file access at a time per instance. A
 * provider that StringTools.isValidString rejects falls back to the default JCA provider lookup.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Represents key-pair stored in DER-encoded PKCS#8 format.
 * 
 */
public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String provider;
    protected File file;
    /**
     * Built once at class load by passing each literal through toKeyChars and then decodeString.
     * Entries 0 and 1 are the algorithm names that restoreKeyPair tries and matches, and entry 3
     * is the message used when neither of them yields a key pair.
     */
    private static final String[] strings = new String[] { decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };
 
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Creates a new instance.
     *
     * @param provider optional provider
     * @param file key-pair file
     */
    public PKCS8KeyPairFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * Creates a new instance.
     *
     * @param file key-pair file
     */
    public PKCS8KeyPairFile(File file) {
        this(null, file);
    }

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * Retrieves associated provider.
     *
     * @return optional provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Set optional provider.
     *
     * @param provider optional provider
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Retrieves associated file.
     *
     * @return key-pair file
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets associated file.
     *
     * @param file key-pair file
     */
    public synchronized void setFile(File file) {
        // Rejecting null here lets getKeyPair and setKeyPair use the file without checking it.
        Assert.notNull(file);
        this.file = file;
    }

    //---------------------------------------------------------------------
    // KeyPairImporter Implementation
    //---------------------------------------------------------------------

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The buffer is sized from the file length so the whole file is read in one go.
        byte[] data = new byte[(int)file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            IOTools.read(data, input);
            KeyPair keyPair = restoreKeyPair(data);
            // Null means that neither algorithm produced a key pair.
            if (null == keyPair) {
                throw new IOException(strings[3]);
            } else {
                return new KeyPairRecord(keyPair);
            }
        } finally {
            // Closing in finally releases the stream even when parsing throws.
            IOTools.close(input);
        }
    }

    //---------------------------------------------------------------------
    // KeyPairExporter Implementation
    //---------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p><b>Note:</b> only the private key is exported.
     */
    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException {
        // FileOutputStream truncates an existing file, so the old contents are replaced. For
        // standard JCA private keys, getEncoded returns PKCS#8 DER, which is the format getKeyPair
        // reads back.
        FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(keyPair.getPrivate().getEncoded());
        } finally {
            IOTools.close(output);
        }
    }

    //---------------------------------------------------------------------
    // Implementation methods
    //---------------------------------------------------------------------

    private KeyPair restoreKeyPair(byte[] data) throws IOException {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
            // The second algorithm is tried only when the first returns null. The two-argument
            // overload turns its own failures into null, so this catch sees only failures from
            // building the spec.
            KeyPair keyPair = restoreKeyPair(keySpec, strings[0]);
            if (null == keyPair) {
                keyPair = restoreKeyPair(keySpec, strings[1]);
            }
            return keyPair;
        } catch (Exception err) {
            // The exception is rewrapped as an IOException, and only its message is kept.
            throw new IOException(err.getMessage());
        }
    }

    private KeyPair restoreKeyPair(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider)
                    : KeyFactory.getInstance(algorithm);

            PrivateKey privateKey = factory.generatePrivate(keySpec);
            // Dispatch goes by the algorithm the generated key reports. A key of any other
            // algorithm yields null, so the caller moves on to the next name.
            if (privateKey.getAlgorithm().equals(strings[0])) {
                PublicKey publicKey = restoreRSAKey((RSAPrivateKey)privateKey, factory);
                return new KeyPair(publicKey, privateKey);
            } else if (privateKey.getAlgorithm().equals(strings[1])) {
                PublicKey publicKey = restoreDSAKey((DSAPrivateKey)privateKey, factory);
                return new KeyPair(publicKey, privateKey);
            } else {
                return null;
            }
        } catch (Exception err) {
            // Any failure here becomes null rather than an exception: an unknown algorithm or
            // provider, a spec the factory rejects, or a cast that fails.
            return null;
        }
    }

    private PublicKey restoreRSAKey(RSAPrivateKey privateKey, KeyFactory factory) throws Exception {
        // An RSA public key is the modulus plus the public exponent, and RSAPrivateKey exposes
        // only the modulus and the private exponent. The CRT spec is requested to obtain the
        // public exponent; if the factory cannot supply it, getKeySpec throws and restoreKeyPair
        // returns null.
        RSAPrivateCrtKeySpec privateKeySpec = factory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(), privateKeySpec
                .getPublicExponent());

        return factory.generatePublic(publicKeySpec);
    }

    private PublicKey restoreDSAKey(DSAPrivateKey privateKey, KeyFactory factory) throws Exception {
        DSAParams params = privateKey.getParams();
        // Computes the DSA public value y = g^x mod p. For example, p=23, g=5, x=6 gives 5^6 =
        // 15625, and 15625 mod 23 = 8.
        BigInteger publicExponent = params.getG().modPow(privateKey.getX(), params.getP());

        DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(publicExponent, params.getP(), params.getQ(), params
                .getG());

        return factory.generatePublic(publicKeySpec);
    }

    /**
     * XORs the character with 0x30 only when the string is exactly one character long. Any other
     * string comes back unchanged, and its characters are transformed only by decodeString.
     */
    private static char[] toKeyChars(String string) {
    	char[] chars = string.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x30;
		return chars;
	}

	private static String decodeString(char[] s) {
		char[] k = s;
		// Each character is XORed in place with a key picked by its position mod 5, so the five
		// values repeat. For example, index 6 gives 6 % 5 = 1, which selects key 72.
		for (int n = s.length, $ = 0; n>$; $++) {
			int keyChar;

			switch ($ % 5) {
			case 0:
				keyChar = 63;
				break;
			case 1:
				keyChar = 72;
				break;
			case 2:
				keyChar = 85;
				break;
			case 3:
				keyChar = 124;
				break;
			default:
				keyChar = 48;
			}
			k[$] ^= keyChar;
		}
		// Interning lets equal strings share one instance; the check in restoreKeyPair still
		// compares with equals.
		return new String(k).intern();
	}

}
