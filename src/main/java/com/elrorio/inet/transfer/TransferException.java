package com.elrorio.inet.transfer;

/**
 * A transfer of the file transfer client failed.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        // Keeps the underlying failure so getCause returns it.
        super(message, cause);
    }
}
