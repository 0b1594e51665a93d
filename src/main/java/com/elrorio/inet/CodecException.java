package com.elrorio.inet;

import java.io.IOException;

/**
 * A packet could not be encoded or decoded.
 */
public class CodecException extends IOException {

    public CodecException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause for diagnosis.
     */
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
