/*
 * Turns strings into Base64 ciphertext and back, using one encrypting and one decrypting Cipher
 * that CipherTools builds from the same algorithm, key and IV. Text becomes bytes in the charset
 * named by CHARSET_NAME before encryption and is rebuilt in that charset after decryption. The
 * factories either take key bytes with a new 8-byte array as IV, or derive both key and IV from a
 * password through CipherTools.password2Key. Each cipher is locked while in use, so one instance
 * can serve several threads.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;

import javax.crypto.Cipher;

public class StringCrypter {

    private static final String CHARSET_NAME;
    private static final BinaryDataFormat BINARY_FORMAT;

    private final Cipher encipher;
    private final Cipher decipher;

    /**
     * Filled when the class loads, before the static block below runs. The factories pass its
     * entries as the cipher algorithm.
     */
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    static {
        CHARSET_NAME = decodeString(stringToChars(""));
        BINARY_FORMAT = new Base64Format();
    }

    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter(strings[0], key, new byte[8]);
    }

    public static StringCrypter createBlowfishCrypter(String password) {
        return createDESedeCrypter(strings[0], password);
    }

    public static StringCrypter createDESedeCrypter(byte[] key) {
        return new StringCrypter(strings[1], key, new byte[8]);
    }

    public static StringCrypter createDESedeCrypter(String password) {
        return createDESedeCrypter(strings[1], password);
    }

    /**
     * Derives a 16-byte key and an 8-byte IV from the same password. A CreationException from the
     * derivation becomes an unchecked RuntimeException.
     */
    public static StringCrypter createDESedeCrypter(String algorithm,  String password) {
        char[] passwordChars = password.toCharArray();
        try {
            byte[] key = CipherTools.password2Key(passwordChars, 16);
            byte[] iv = CipherTools.password2Key(passwordChars, 8);
            return new StringCrypter(algorithm, key, iv);
        } catch (CreationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The null provider makes CipherTools use the default provider lookup. A creation failure
     * becomes an IllegalArgumentException that carries only the message, not the cause.
     */
    public StringCrypter(String algorithm, byte[] key, byte[] iv) {
        try {
            encipher = CipherTools.createEncipher(algorithm, key, iv, null);
            decipher = CipherTools.createDecipher(algorithm, key, iv, null);
        } catch (CreationException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Null and empty input are returned as they are, without touching the cipher. The lock stops
     * doFinal calls from interleaving, and doFinal returns the cipher to its initialized state so
     * the next call can reuse it. Any failure is rethrown unchecked.
     */
    public String encrypt(String input) {
        if (input == null) return null;
        if (input.length() == 0) return "";

        synchronized (encipher) {
            try {
                byte[] inputBytes = input.getBytes(CHARSET_NAME);
                byte[] encryptedBytes = encipher.doFinal(inputBytes);
                return BINARY_FORMAT.format(encryptedBytes);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String decrypt(String encrypted) {
        if (encrypted == null) return null;
        if (encrypted.length() == 0) return "";

        synchronized (decipher) {
            // Base64 parsing runs before the try block, so its exceptions propagate without being
            // wrapped.
            byte[] encryptedBytes = BINARY_FORMAT.parse(encrypted);
            try {
                byte[] decryptedBytes = decipher.doFinal(encryptedBytes);
                return new String(decryptedBytes, CHARSET_NAME);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Works like the CipherTools helper but with its own fixed XOR value.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4d;
        return chars;
    }

    /**
     * Uses the same position-modulo-5 XOR scheme as in CipherTools, with different fixed values,
     * and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x30;
                    break;
                case 1:
                    chars[i] ^= 0x54;
                    break;
                case 2:
                    chars[i] ^= 0x1D;
                    break;
                case 3:
                    chars[i] ^= 0x07;
                    break;
                default:
                    chars[i] ^= 0x4D;
            }
        }
        return new String(chars).intern();
    }

}
