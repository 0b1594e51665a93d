/*
 * Pass-through block copier: it reports a fixed block size of 8 and copies bytes verbatim with
 * System.arraycopy.
 */
package com.elrorio.inet;

/**
 * Copies blocks of bytes unchanged.
 *
 * @see BlockCopierInterface
 */
public final class BlockCopier implements BlockCopierInterface {

    public int getBlockSize() {
        return 8;
    }
    
    public void copyBytes(byte[] source, int offset, int size, byte[] dest, int destOffset) {
        System.arraycopy(source, offset, dest, destOffset, size);
    }

}
