/*
 * A read-only view of an RSA key: its algorithm name, modulus and exponent.
 */
package com.elrorio;

import java.math.BigInteger;

public interface RsaKey {
    public String getAlgorithm();

    public BigInteger getModulus();

    public BigInteger getExponent();
}
