/*
 * Wraps a failure cause together with a numeric error code that callers read back through the
 * getter.
 */
package com.elrorio;

/**
 * Exception carrying a numeric error code.
 */

class ErrorCodeException extends Exception {
    private final long errorCode;

    ErrorCodeException(long errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
