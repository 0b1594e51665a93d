package com.elrorio.util;

/**
 * Text form of binary data.
 */
public interface BinaryDataFormat {

    String format(byte[] data);

    /**
     * Formats only the bytes from offset to offset + length - 1.
     */
    String format(byte[] data, int offset, int length);

    byte[] parse(String data);
}
