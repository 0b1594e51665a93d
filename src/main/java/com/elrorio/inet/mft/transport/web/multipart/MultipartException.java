package com.elrorio.inet.mft.transport.web.multipart;

/**
 * Thrown when a multipart request cannot be parsed, for example when it is larger than allowed.
 */
public class MultipartException extends Exception {

    /**
     * Carries a message only; there is no wrapped cause.
     */
    public MultipartException(String message) {
        super(message);
    }
}
