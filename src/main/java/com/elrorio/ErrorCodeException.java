package com.elrorio;

/**
 * Exception carrying a numeric error code.
 */

class ErrorCodeException extends Exception {
    private final long errorCode;

    private ErrorCodeException(long errorCode) {
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
