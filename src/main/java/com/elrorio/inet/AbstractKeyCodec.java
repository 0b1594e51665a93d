package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm of the secure shell protocol: it encodes keys and signatures in the
 * protocol's format, signs and verifies, and makes key pairs.
 */
public abstract class AbstractKeyCodec {

    private final String algorithmName;

    protected AbstractKeyCodec(String algorithmName) {
        // Names must not be null.
        Assert.notNull(algorithmName);
        this.algorithmName = algorithmName;
    }

    /**
     * Returns the algorithm's name in the protocol.
     */
    public String getAlgorithmName() {
        return algorithmName;
    }

    /**
     * Reads a public key in the protocol's format.
     */
    public abstract PublicKey decodePublicKey(byte[] bytes) throws CodecException2;

    /**
     * Writes a public key in the protocol's format.
     */
    public abstract byte[] encodePublicKey(PublicKey key) throws CodecException2;

    /**
     * Turns a signature in the protocol's format into the form that {@link #verify} takes.
     */
    public abstract byte[] decodeSignature(byte[] bytes) throws CodecException2;

    /**
     * Signs data, giving the signature in the protocol's format.
     */
    public abstract byte[] sign(byte[] data, PrivateKey key) throws CodecException2;

    /**
     * Verifies a signature given in the form that {@link #decodeSignature} returns.
     *
     * @throws CodecException2 if the signature does not match
     */
    public abstract void verify(byte[] signature, byte[] data, PublicKey key) throws CodecException2;

    /**
     * Makes a new key pair for this algorithm. Failures are reported as CodecException2.
     */
    public abstract KeyPair generateKeyPair() throws CodecException2;
}
