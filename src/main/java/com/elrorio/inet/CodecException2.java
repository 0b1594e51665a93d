package com.elrorio.inet;

import java.io.IOException;

/**
 * A key or signature could not be encoded, decoded or checked.
 */
public class CodecException2 extends IOException {

    public CodecException2(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause's string form.
     */
    public CodecException2(Throwable cause) {
        super(cause);
    }
}
