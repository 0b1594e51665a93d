package com.elrorio;

import java.math.BigInteger;

/**
 * The public half of an RSA key pair: exponent and modulus, read from and
 * written to text as two numbers joined by the separator RsaPrivateKey and
 * RsaKeyPairGenerator use.
 */
public class RsaPublicKey implements Range2 {
    private static final String SEPARATOR = "";
    private BigInteger exponent;
    private BigInteger modulus;

    public RsaPublicKey(String s) throws CryptoException {
        try {
            exponent = new BigInteger(s.substring(0, s.indexOf(SEPARATOR)));
            modulus = new BigInteger(s.substring(s.indexOf(SEPARATOR) + 1));
        } catch (Exception exception) {
            throw new CryptoException(exception.getMessage());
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
        return new StringBuffer().append(exponent).append(SEPARATOR).append(modulus).toString();
    }
}
