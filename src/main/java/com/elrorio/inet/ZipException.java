package com.elrorio.inet;

import java.io.IOException;

/**
 * Compressed data could not be compressed or decompressed.
 */
public class ZipException extends IOException {

    /**
     * An IOException, so it passes through I/O signatures and any catch of IOException also takes
     * it.
     */
    public ZipException(String message) {
        super(message);
    }
}
