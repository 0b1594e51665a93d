package com.elrorio.inet;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * The message authentication code of a transport before the first key exchange: none, an empty code.
 */
public class MacSpiImpl extends MacSpi {

    private static final byte[] EMPTY = new byte[0];

    /**
     * Length 0 means no code bytes follow a packet.
     */
    protected int engineGetMacLength() {
        return 0;
    }

    /**
     * The key and parameters are ignored, because there is nothing to compute.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params) {
    }

    protected void engineUpdate(byte input) {
    }

    protected void engineUpdate(byte[] input, int offset, int length) {
    }

    /**
     * Every call returns the same shared empty array.
     */
    protected byte[] engineDoFinal() {
        return EMPTY;
    }

    protected void engineReset() {
    }
}
