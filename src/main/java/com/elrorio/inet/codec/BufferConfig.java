package com.elrorio.inet.codec;

/**
 * Sizes of the read and write buffers.
 */
public interface BufferConfig {

    /**
     * The two sizes are independent; one says nothing about the other.
     */
    int getReadBufferSize();

    int getWriteBufferSize();
}
