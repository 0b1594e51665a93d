/*
 * Holds an RSA key as a BigInteger modulus and exponent, parsed from a single string in the
 * constructor and written back into one string by encode. Any failure during parsing surfaces as a
 * CryptoException.
 */
package com.elrorio;

import java.math.BigInteger;

public class RsaPrivateKey implements Range2 {
    private BigInteger modulus;
    private BigInteger exponent;
    private static final String errorMessage = decodeString(stringToChars(""));

    /**
     * Any exception from indexOf, substring or BigInteger parsing is replaced by a CryptoException
     * carrying only errorMessage, and the original exception is not attached. This includes a null
     * encoded string and a non-numeric part.
     */
    public RsaPrivateKey(String encoded) throws CryptoException {
        try {
            modulus = new BigInteger(encoded.substring(0, encoded.indexOf("")));
            exponent = new BigInteger(encoded.substring(encoded.indexOf("") + 1));
        } catch (Exception e) {
            throw new CryptoException(errorMessage);
        }
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    public String encode() {
        return new String((new StringBuffer()).append(modulus).append("").append(exponent).toString());
    }

    /**
     * Only a one-character input is altered, by XOR with 0x59; others are returned unchanged.
     */
    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x59);
        return ac;
    }


    /**
     * Each char is XORed in place with one of five key chars picked by its index modulo 5, and the
     * resulting String is interned.
     */
    private static String decodeString(char ac[]) {
        char ac1[] = ac;
        int j = ac1.length;
        for (int i = 0; i < j; i++) {
            char c;
            char c1 = ac1[i];
            switch (i % 5) {
                case 0:
                    c = '?';
                    break;
                case 1: // '\001'
                    c = 'F';
                    break;
                case 2: // '\002'
                    c = '?';
                    break;
                case 3: // '\003'
                    c = '3';
                    break;
                default:
                    c = 'Y';
                    break;
            }
            ac1[i] = (char) (c1 ^ c);
        }

        return (new String(ac1)).intern();
    }
}
