/*
 * Mac built on a MacSpiImpl with a null provider and algorithm, and initialised with a null key
 * during construction.
 */
package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

public class MacImpl extends Mac {

    public static int instances;

    public MacImpl() {
        super(new MacSpiImpl(), null, null);
        try {
            init(null);
        } catch (InvalidKeyException ignored) {
        }
    }
}
