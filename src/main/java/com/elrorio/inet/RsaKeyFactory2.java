/*
 * Reads an RSA key pair from a credential's stored bytes. It walks a sequence of tagged,
 * length-prefixed fields, skipping a header and a leading integer. It keeps the modulus, public
 * exponent and private exponent, and pairs the public and private key specs under this reader's
 * algorithm name. Fields after the private exponent are never read.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyFactory2 extends KeyPairReader {

    /**
     * Decoded once at class initialization and returned by `getAlgorithm` for every call.
     */
    private static final String algorithmName = decodeString(decodeChars(""));

    protected String getAlgorithm() {
        return algorithmName;
    }

    protected KeyPairBuilder parseKeyPair(SecureCredentials credentials) throws IOException {
        boolean flag = KeyPairReader.loopBreakFlag;
        LengthPrefixedReader reader = new LengthPrefixedReader(new ByteArrayInputStream(credentials.getEncryptedData()));
        // Each integer is preceded by a tag byte that is read and discarded; the field order is
        // fixed, so the data must list fields exactly in this sequence.
        reader.readUnsignedByte();
        reader.readLength();
        reader.readUnsignedByte();
        // The first integer is read only to move past it.
        reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger modulus = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger e = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger privateExponent = reader.readBigInteger();
        // Both specs share the same modulus; no check is made that the exponents form a valid
        // pair.
        KeyPairBuilder keyPairSpec = new KeyPairBuilder(algorithmName, new RSAPublicKeySpec(modulus, e), new RSAPrivateKeySpec(modulus, privateExponent));
        if (Event.eventToggle) {
            KeyPairReader.loopBreakFlag = !flag;
        }
        return keyPairSpec;
    }

    private static char[] decodeChars(String encodedText) {
        char[] chars = encodedText.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR before `decodeString` runs.
            chars[0] = (char) (int) (chars[0] ^ 101);
        }
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeString(char[] encryptedChars) {
        char[] chars = encryptedChars;
        int cryptedLength = chars.length;

        for (int i = 0; i < cryptedLength; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] =
                            (char) (chars[i] ^ 9);
                    break;
                case 1:
                    chars[i] =
                            (char) (chars[i] ^ 27);
                    break;
                case 2:
                    chars[i] =
                            (char) (chars[i] ^ 116);
                    break;
                case 3:
                    chars[i] =
                            (char) (chars[i] ^ 28);
                    break;
                default:
                    chars[i] =
                            (char) (chars[i] ^ 101);
            }
        }

        // Interned so the algorithm name is the JVM's canonical string instance.
        return new String(chars).intern();
    }

}
