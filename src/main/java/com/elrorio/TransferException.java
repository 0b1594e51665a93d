package com.elrorio;

/**
 * Thrown when a file transfer of the transfer client fails.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransferException(Throwable cause) {
        // Takes the cause's message, so the cause must not be null.
        super(cause.getMessage(), cause);
    }
}
