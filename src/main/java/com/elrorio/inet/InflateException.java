package com.elrorio.inet;

import java.io.IOException;

/**
 * Compressed data could not be decompressed.
 */
public class InflateException extends IOException {

    /**
     * The message says why decompression failed.
     */
    public InflateException(String message) {
        super(message);
    }
}
