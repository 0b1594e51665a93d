package com.elrorio.inet;

import java.io.IOException;

/**
 * A connection to the server could not be made.
 */
public class ConnectionFailedException extends IOException {

    /**
     * Carries no message; getMessage returns null.
     */
    public ConnectionFailedException() {
    }

    public ConnectionFailedException(String message) {
        super(message);
    }
}
