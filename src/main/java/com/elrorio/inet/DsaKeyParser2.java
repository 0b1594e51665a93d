/*
 * Builds a DSA key pair from the bytes that SecureCredentials.getEncryptedData returns. A
 * LengthPrefixedReader walks a fixed sequence in which one unsigned byte comes before every field.
 * The leading length and the first integer are discarded, and p, q, g, y and x are kept in that
 * order. The result is a KeyPairBuilder that holds a public spec (y, p, q, g) and a private spec
 * (x, p, q, g), labelled with the algorithm name that is decoded once at class load and also
 * returned by getAlgorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser2 extends KeyPairReader {
    private static final String algorithmName;


    protected String getAlgorithm() {
        return algorithmName;
    }

    protected KeyPairBuilder parseKeyPair(SecureCredentials encryptedKeyData) throws IOException {
        // The flag is read once on entry, so a change made while parsing runs does not affect the
        // toggle at the end.
        boolean toggle = KeyPairReader.loopBreakFlag;
        ByteArrayInputStream is = new ByteArrayInputStream(encryptedKeyData.getEncryptedData());
        LengthPrefixedReader reader = new LengthPrefixedReader(is);
        // A single unsigned byte is consumed before each value and ignored. The values must appear
        // in exactly this order, or later integers land in the wrong parameters.
        reader.readUnsignedByte();
        reader.readLength();
        reader.readUnsignedByte();
        // The first integer is read and thrown away, so p is the second integer in the stream.
        reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger p = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger q = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger g = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger y = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger x = reader.readBigInteger();
        // Follows the standard JCA argument orders: DSAPublicKeySpec(y, p, q, g) and
        // DSAPrivateKeySpec(x, p, q, g).
        KeyPairBuilder spec = new KeyPairBuilder(algorithmName
                , new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));

        // The shared static Event.eventToggle is flipped only when the entry flag is set and the
        // parse completed. A read error thrown earlier skips the flip.
        if (toggle) {
            Event.eventToggle = !Event.eventToggle;
        }
        return spec;
    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] decodeChars(String s) {
        char[] encodedChars = s.toCharArray();
        int length = encodedChars.length;
        if (length == 1) {
            // 27 is 0x1b, the same as the position-4 key in decodeString.
            encodedChars[0] = (char) (encodedChars[0] ^ 27);
        }

        return encodedChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] enc) {
        int index = 0;
        for (int length = enc.length; length > index; index++) {
            char c = enc[index];
            // The key cycle is 0x21, 0x4b, 0x24, 0x10, 0x1b for positions 0 to 4. For example,
            // index 8 gives 8 % 5 = 3, so the key is 0x10.
            switch (index % 5) {
                case 1: {

                    c ^= 0x4b;
                    break;
                }
                case 2: {

                    c ^= 0x24;
                    break;
                }
                case 3: {

                    c ^= 0x10;
                    break;
                }
                case 4: {

                    c ^= 0x1b;
                    break;
                }
                default: {

                    c ^= 0x21;
                    break;
                }
            }

            enc[index] = c;
        }

        return new String(enc).intern();

    }


    static {

        // Decoded once; getAlgorithm and every KeyPairBuilder share this interned value.
        algorithmName = decodeString(decodeChars(""));
    }


}
