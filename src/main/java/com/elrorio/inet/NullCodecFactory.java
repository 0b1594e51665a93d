/*
 * A Transformer with block size zero that returns a fresh NullStream for any key, without using
 * the key bytes.
 */
package com.elrorio.inet;

public final class NullCodecFactory implements Transformer {
    public int blockSize() {
        return 0;
    }

    public BufferAccess transform(byte[] keyBytes) {
        return new NullStream();
    }
}
