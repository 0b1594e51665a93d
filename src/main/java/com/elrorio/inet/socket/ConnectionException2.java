package com.elrorio.inet.socket;

/**
 * Thrown when a socket connection cannot be made, used or closed.
 */
public class ConnectionException2 extends Exception {

    public ConnectionException2(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure so getCause returns it.
     */
    public ConnectionException2(String message, Throwable cause) {
        super(message, cause);
    }
}
