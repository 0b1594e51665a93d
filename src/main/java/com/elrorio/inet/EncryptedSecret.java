/*
 * Immutable holder for a named secret: alias, algorithm, label and source, plus two byte arrays
 * that are copied on the way in and on the way out. An algorithm equal to DEFAULT_LABEL, ignoring
 * case, marks the encrypted bytes as plain. decrypt and encryptWith never change this object. Each
 * returns a new one whose encryptedBytes went through a cipher obtained from a CipherRegistry and
 * a KeyProvider, and whose algorithm is updated. A failure in that step is rethrown as
 * KeyException, keeping only the message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import java.security.KeyException;
import com.elrorio.util.event.Event;

public class EncryptedSecret {

    private final String alias;
    private final String algorithm;
    private final String label;
    private final byte[] secretBytes;
    private final byte[] encryptedBytes;
    private final String source;

    /**
     * Default algorithm label
     */
    public static final String DEFAULT_LABEL = decode(toChars(""));

    private static final String[] labels = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public EncryptedSecret(String alias, String algorithm, String label, byte[] secretBytes, byte[] encryptedBytes, String source) {
        int toggle = KeyPairDecoder.lineLimit;

        // All six arguments must be non-null. Empty strings and empty arrays still pass.
        Assert.notNull(alias);
        Assert.notNull(algorithm);
        Assert.notNull(label);
        Assert.notNull(secretBytes);
        Assert.notNull(encryptedBytes);
        Assert.notNull(source);

        this.alias = alias;
        this.algorithm = algorithm;
        this.label = label;
        // Copies mean later changes to the caller's arrays cannot alter this secret.
        this.secretBytes = secretBytes.clone();
        this.encryptedBytes = encryptedBytes.clone();
        this.source = source;

        if (toggle != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns {@code true} if this secret needs to be decrypted
     *
     * @return if this secret needs to be decrypted
     */
    public boolean isChanged() {
        // The comparison ignores case, so "Default", "DEFAULT" or any other casing of the label
        // all count as plain.
        return !algorithm.equalsIgnoreCase(DEFAULT_LABEL);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getSecretBytes() {
        // Returns a fresh copy on each call, so callers cannot change the stored bytes.
        return secretBytes.clone();
    }

    public byte[] getEncryptedBytes() {
        return encryptedBytes.clone();
    }

    public String getSource() {
        return source;
    }

    public EncryptedSecret decrypt(CipherRegistry keyParameters, KeyProvider keyProvider) throws KeyException {
        Assert.notNull(keyParameters);
        Assert.notNull(keyProvider);

        EncryptedSecret encryptedSecret;
        // A secret that is already plain is returned as it is, without touching the registry or
        // the key provider.
        if (!this.isChanged()) {
            encryptedSecret = this;
        } else {
            try {
                // Only encryptedBytes pass through the cipher. secretBytes are carried over
                // unchanged.
                byte[] decryptedBytes = keyParameters.getDecryptCipher(algorithm, keyProvider).doFinal(encryptedBytes);
                // The result carries DEFAULT_LABEL as its algorithm. isChanged on it is therefore
                // false, and decrypting it again returns it unchanged.
                encryptedSecret = new EncryptedSecret(alias, DEFAULT_LABEL, this.label, secretBytes, decryptedBytes, source);
            } catch (Exception e) {
                // The original exception is not attached as a cause, so only its message, possibly
                // null, survives.
                throw new KeyException(e.getMessage());
            }
        }

        return encryptedSecret;
    }

    public EncryptedSecret encryptWith(String algorithm, CipherRegistry keyParameters, KeyProvider keyProvider) throws KeyException {
        Assert.isValidString(algorithm);
        Assert.notNull(keyParameters);
        Assert.notNull(keyProvider);

        EncryptedSecret encryptedSecret;
        try {
            // There is no isChanged check, so the current encryptedBytes are encrypted as they
            // stand, whatever algorithm this secret carries now.
            byte[] bytes = keyParameters.getEncryptCipher(algorithm, keyProvider).doFinal(encryptedBytes);
            encryptedSecret = new EncryptedSecret(alias, algorithm, this.label, secretBytes, bytes, source);
        } catch (Exception e) {
            throw new KeyException(e.getMessage());
        }

        return encryptedSecret;
    }

    /**
     * Returns a string representation of this secret
     *
     * @return a string representation of this secret
     */
    public String toString() {
        // labels[1] is chosen when isChanged is true and labels[0] otherwise. labels[2] sits
        // between the alias and that state.
        String state = isChanged() ? labels[1] : labels[0];
        return new StringBuffer().append(alias).append(labels[2]).append(state).toString();
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
