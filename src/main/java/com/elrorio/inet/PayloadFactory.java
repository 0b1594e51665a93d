package com.elrorio.inet;

/**
 * A compression algorithm of the secure shell transport: it makes the compression of each direction.
 */
public interface PayloadFactory {

    /**
     * Makes the compression of the packets received.
     */
    Mac2 createPrimary();

    /**
     * Makes the compression of the packets sent.
     */
    Mac2 createSecondary();
}
