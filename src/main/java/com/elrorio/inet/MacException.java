package com.elrorio.inet;

import java.io.IOException;

/**
 * The message authentication code of a packet is wrong.
 */
public class MacException extends IOException {

    /**
     * Extends IOException, so callers that catch IOException also catch a wrong code.
     */
    public MacException(String message) {
        super(message);
    }
}
