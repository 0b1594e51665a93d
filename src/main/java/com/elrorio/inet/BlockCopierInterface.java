package com.elrorio.inet;

/**
 * A cipher of the secure shell transport in one direction: it encrypts or decrypts whole blocks.
 */
public interface BlockCopierInterface {

    /**
     * The block length in bytes; copyBytes sizes are multiples of it.
     */
    int getBlockSize();

    /**
     * Encrypts or decrypts <code>size</code> bytes (a multiple of the block size) into
     * <code>dest</code>, which may be the source array.
     */
    void copyBytes(byte[] source, int offset, int size, byte[] dest, int destOffset);
}
