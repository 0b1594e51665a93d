package com.elrorio;

/**
 * Thrown when an operation of a file client fails.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
