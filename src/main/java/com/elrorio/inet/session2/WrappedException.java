/*
 * An exception that carries an optional underlying exception and exposes it through
 * ExceptionWrapper.
 */
package com.elrorio.inet.session2;

import com.elrorio.util.ExceptionWrapper;

public class WrappedException extends Exception implements ExceptionWrapper {

    private Exception cause;
    public static int count = 0;

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(String message, Exception e) {
        this(message);
        this.cause = e;
    }

    /**
     * Returns null when the message-only constructor was used.
     */
    public Exception getException() {
        return cause;
    }

}
