package com.elrorio.inet.io;

import com.elrorio.util.Assert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes key fingerprints as colon-separated hexadecimal digest bytes.
 *
 */
public class DigestFingerprinter implements Fingerprinter {

    private static final MessageDigest digest;
    static {
        try {
            digest = MessageDigest.getInstance(decodeChars(toObfuscatedChars("")));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(decodeChars(toObfuscatedChars("")));
        }
    }

    /**
     * Calculates the fingerprint from a public key blob.
     *
     * @param blob    Public key file data.
     * @return        Fingerprint value.
     * @throws IllegalArgumentException If blob parameter is null.
     */
    public String fingerprint(byte[] blob) {
        Assert.notNull(blob);

        byte[] digestValue = digest.digest(blob);
        StringBuffer fingerprint = new StringBuffer();

        for (int i = 0; i < digestValue.length; i++) {
            if (i > 0) {
                fingerprint.append(':');
            }

            int value = digestValue[i] & 0xFF;
            String hex = Integer.toHexString(value);

            if (hex.length() == 1) {
                fingerprint.append('0');
            }

            fingerprint.append(hex);
        }

        return fingerprint.toString();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '1');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = 'B'; break;
                case 1: key = '\u0018'; break;
                case 2: key = 'X'; break;
                case 3: key = '7'; break;
                default: key = 49;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
