/*
 * Static helpers that build javax.crypto ciphers from raw key and IV bytes, and that stretch a
 * password or byte sequence into key material of a requested length by repeated hashing. Failures
 * in cipher creation and key derivation are rethrown as CreationException. The strings array is
 * filled when the class loads by passing each literal through stringToChars and decodeString.
 * password2Key and the String form of createHashedKey then use its entries as a digest algorithm
 * name and as a character encoding.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherTools {

    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    public static Cipher createEncipher(String algorithm, byte[] key, byte[] iv,
                                        String provider) throws CreationException {
        return createCipher(algorithm, Cipher.ENCRYPT_MODE, key, iv, provider);
    }

    public static Cipher createDecipher(String algorithm, byte[] key, byte[] iv,
                                        String provider) throws CreationException {
        return createCipher(algorithm, Cipher.DECRYPT_MODE, key, iv, provider);
    }

    /**
     * A null algorithm returns a NullCipher, which passes data through unchanged, instead of
     * failing. A provider that StringTools rejects means the default provider lookup is used.
     * Every exception, including an unknown algorithm, an unsuitable key or a null iv, is rethrown
     * as CreationException.
     */
    public static Cipher createCipher(String algorithm, int mode, byte[] key, byte[] iv,
                                      String provider) throws CreationException {
        if (algorithm == null) return new NullCipher();
        try {
            Cipher cipher = !StringTools.isValidString(provider)
                    ? Cipher.getInstance(algorithm)
                    : Cipher.getInstance(algorithm, provider);
            String keyAlgorithm = algorithm.substring(0, algorithm.indexOf(""));
            SecretKeySpec keySpec = new SecretKeySpec(key, keyAlgorithm);
            // An IV is always passed, so the algorithm must accept an IvParameterSpec; init fails
            // for modes that take none.
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }


    /**
     * Derives exactly keySize bytes. The first round hashes the encoded password, and each later
     * round hashes everything gathered so far. Rounds continue until at least keySize bytes exist,
     * and then the leading keySize bytes are returned. If the digest were 20 bytes, keySize 16
     * would take one round and return its first 16 bytes, while keySize 48 would take three
     * rounds, giving 20, 40 and 60 bytes.
     */
    public static byte[] password2Key(char[] password, int keySize) throws CreationException {
        try {
            MessageDigest md = MessageDigest.getInstance(strings[1]);
            Buffer buffer = new Buffer(keySize);
            byte[] passwordBuffer = StringTools.encode(new String(password), strings[0]);

            while (buffer.getLength() < keySize) {
                byte[] digest = md.digest(passwordBuffer);
                buffer.append(digest);
                passwordBuffer = buffer.toByteArray();
            }
            byte[] buf = new byte[keySize];
            // Copies only the first keySize bytes, because the last round can overshoot.
            System.arraycopy(buffer.getBuffer(), 0, buf, 0, buf.length);
            return buf;
        } catch (NoSuchAlgorithmException e) {
            throw new CreationException(e);
        }
    }

    /**
     * Hashes the bytes once and extends the digest through enlargeKey only when it is shorter than
     * the requested length. It then returns exactly that many leading bytes. A negative length, an
     * unknown algorithm or an unknown provider all surface as CreationException.
     */
    public static byte[] createHashedKey(byte[] password, int lenght, String algorithm,
                                        String provider) throws CreationException {
        try {
            MessageDigest md = !StringTools.isValidString(provider)
                    ? MessageDigest.getInstance(algorithm)
                    : MessageDigest.getInstance(algorithm, provider);
            byte[] buf = md.digest(password);
            if (buf.length < lenght) {
                buf = enlargeKey(buf, lenght, md);
            }
            byte[] key = new byte[lenght];
            System.arraycopy(buf, 0, key, 0, key.length);
            return key;
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    /**
     * Encodes the password with the charset from strings[0] before hashing, so the same text
     * always yields the same key bytes.
     */
    public static byte[] createHashedKey(String password, int lenght, String algorithm,
                                         String provider) throws CreationException {
        try {
            byte[] pass = password.getBytes(strings[0]);
            return createHashedKey(pass, lenght, algorithm, provider);
        } catch (UnsupportedEncodingException e) {
            throw new CreationException(e);
        }
    }


    /**
     * Starts from the given bytes and keeps appending the digest of everything written so far
     * until at least lenght bytes exist. For example, a 20-byte start with lenght 50 appends two
     * 20-byte digests and ends at 60 bytes. The reset clears any state left in the shared digest
     * before each round.
     */
    private static byte[] enlargeKey(byte[] password, int lenght, MessageDigest md)
            throws IOException {

        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        oStream.write(password);

        while (oStream.size() < lenght) {
            md.reset();
            byte[] input = oStream.toByteArray();
            md.update(input);
            byte[] output = md.digest();
            oStream.write(output);
        }
        return oStream.toByteArray();
    }


    /**
     * Every member is static, so the class is never instantiated.
     */
    private CipherTools() {
    }

    /**
     * XORs the character of a one-character string with a fixed value; strings of any other length
     * pass through unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x71;
        return chars;
    }

    /**
     * XORs each character with one of five fixed values, chosen by the character's index modulo 5;
     * index 7, for example, takes the case 2 value. Applying it twice restores the input, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x73;
                    break;
                case 1:
                    chars[i] ^= 0x70;
                    break;
                case 2:
                    chars[i] ^= 0x69;
                    break;
                case 3:
                    chars[i] ^= 0x6b;
                    break;
                default:
                    chars[i] ^= 0x71;
            }
        }
        return new String(chars).intern();
    }

}
