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

    public RsaPublicKey(String encoded) throws CryptoException {
        try {
            exponent = new BigInteger(encoded.substring(0, encoded.indexOf(SEPARATOR)));
            modulus = new BigInteger(encoded.substring(encoded.indexOf(SEPARATOR) + 1));
        } catch (Exception e) {
            // Any failure to parse, a null input included, becomes a CryptoException that carries
            // only the message.
            throw new CryptoException(e.getMessage());
        }
    }

    public String getAlgorithm() {
        // This is the fixed name of the algorithm these keys belong to.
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
