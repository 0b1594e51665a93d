package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * <code>SerializationException</code> is thrown when an object cannot be
 * serialized or deserialized.
 */
public class SerializationException extends IOException {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message);
        // The cause is attached through initCause, which allows only one call per exception.
        initCause(cause);
    }

}
