package com.elrorio.inet.mft.management.server;

/**
 * Checked exception reporting a failure of a management server service.
 */
public class ServerException extends Exception {

    public static int errorCode;

    /**
     * Constructs new instance of <tt>ServerException</tt>.
     */
    public ServerException() {
    }

    /**
     * Constructs new instance of <tt>ServerException</tt> initialized with a message.
     * @param message a message describing the particular error.
     */
    public ServerException(String message) {
        super(message);
    }

    /**
     * Constructs new instance of <tt>ServerException</tt> initialized with a cause.
     * @param cause the wrapped exception.
     */
    public ServerException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs new instance of <tt>ServerException</tt> initialized with a message and cause.
     * @param message a message describing the particular error.
     * @param cause the wrapped exception.
     */
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }

}
