/*
 * Turns a stored key pair into RSA key specifications. The public blob taken from the secret bytes
 * yields the exponent and the modulus, and the private blob taken from the encrypted bytes yields
 * d. Both specs go into a KeyPairBuilder tagged with RSA_ALGORITHM. The public blob must start
 * with a format string that matches FORMAT_NAME, compared case-insensitively, or the assertion
 * fails with the message held in strings.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser extends KeyPairDecoder {
    private static final String RSA_ALGORITHM;
    private static final String FORMAT_NAME;
    private static final String strings;

    @Override
    protected KeyPairBuilder parseKeyData(EncryptedSecret pair) throws IOException {
        // The public spec is parsed first because the private spec borrows its modulus.
        RSAPublicKeySpec pubSpec = parseKeyBlob(pair.getSecretBytes());
        RSAPrivateKeySpec keySpec = parsePrivateKey(pair.getEncryptedBytes(), pubSpec);

        return new KeyPairBuilder(RSA_ALGORITHM, pubSpec, keySpec);
    }

    @Override
    protected String getAlgorithm() {
        return FORMAT_NAME;
    }

    private RSAPublicKeySpec parseKeyBlob(byte[] blob) throws IOException {
        PacketReader2 reader = new PacketReader2(new ByteArrayInputStream(blob));
        String format = reader.readString();
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(format), strings);

        // The blob stores the exponent before the modulus, while RSAPublicKeySpec takes them the
        // other way round, so the arguments are swapped.
        BigInteger publicExponent = reader.readBigInteger();
        BigInteger modulus = reader.readBigInteger();
        return new RSAPublicKeySpec(modulus, publicExponent);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] blob, RSAPublicKeySpec pubKeySpec) throws IOException {
        PacketReader2 reader = new PacketReader2(new ByteArrayInputStream(blob));
        // Fields are read in the fixed order d, p, q, iqmp; reordering these reads would assign
        // the wrong values.
        BigInteger d = reader.readBigInteger();

        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();

        BigInteger iqmp = reader.readBigInteger();
        d.mod(p.subtract(BigInteger.ONE)).toByteArray();
        d.mod(q.subtract(BigInteger.ONE)).toByteArray();

        // The private spec is built from the modulus and d alone; p, q and iqmp are not carried
        // into it.
        return new RSAPrivateKeySpec(pubKeySpec.getModulus(), d);
    }

    static {
        // strings, RSA_ALGORITHM and FORMAT_NAME are each computed once here through toXorChars
        // and xorDecode, before any parsing can run.
        strings = xorDecode(toXorChars(""));
        RSA_ALGORITHM = xorDecode(toXorChars(""));
        FORMAT_NAME = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x10;
        }
        return a;
    }

    /**
     * The masks by position modulo 5 are 113, 83, 55, 107 and 16; they are applied in place before
     * interning.
     */
    private static String xorDecode(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 113;
                    break;
                }
                case 1: {
                    mask = 83;
                    break;
                }
                case 2: {
                    mask = 55;
                    break;
                }
                case 3: {
                    mask = 107;
                    break;
                }
                default: {
                    mask = 16;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }
}
