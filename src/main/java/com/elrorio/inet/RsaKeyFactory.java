package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RsaKeyFactory extends KeyPairLoader {

    private static final String algorithmName;
    private static final String keyHeader;
    private static final String strings = fromXorChars(toXorChars(""));

    static {
        algorithmName = fromXorChars(toXorChars(""));
        keyHeader = fromXorChars(toXorChars(""));
    }

    protected String getFormat() {
        return algorithmName;
    }

    protected KeyPairBuilder createReader(EncryptedContainer container) throws IOException {
        RSAPublicKeySpec publicKeySpec = parseEnvelope(container.getSalt());
        RSAPrivateKeySpec privateKey = parsePrivateKey(container.getPayload());

        return new KeyPairBuilder(algorithmName, publicKeySpec, privateKey);
    }

    private RSAPublicKeySpec parseEnvelope(byte[] salt) throws IOException {
        DataReader2 dataReader = new DataReader2(new ByteArrayInputStream(salt));
        String header = dataReader.readString();
        Assert.isTrue(keyHeader.equalsIgnoreCase(header), strings);

        BigInteger exponent = dataReader.readBigInteger();
        BigInteger modulus = dataReader.readBigInteger();

        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] payload) throws IOException {
        DataReader2 dataReader = new DataReader2(new ByteArrayInputStream(payload));
        String header = dataReader.readString();
        Assert.isTrue(keyHeader.equalsIgnoreCase(header), strings);

        BigInteger modulus = dataReader.readBigInteger();
        dataReader.readBigInteger(); // skip the next value
        BigInteger privateExponent = dataReader.readBigInteger();

        return new RSAPrivateKeySpec(modulus, privateExponent);
    }

    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= '\u000B';
        }
        return chars;
    }

    private static String fromXorChars(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;

            switch (i % 5) {
                case 0:
                    constant = "\u001D";
                    break;
                case 1:
                    constant = "`";
                    break;
                case 2:
                    constant = "\\";
                    break;
                case 3:
                    constant = "O";
                    break;
                default:
                    constant = "\u000B";
            }

            // xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

}
