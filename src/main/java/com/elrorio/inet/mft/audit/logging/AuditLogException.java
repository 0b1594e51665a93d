package com.elrorio.inet.mft.audit.logging;

/**
 * A record of an audit log could not be read.
 */
public class AuditLogException extends Exception {

    /**
     * For a record that does not match the format.
     */
    public AuditLogException(String message) {
        super(message);
    }

    /**
     * For a failure that another exception describes.
     */
    public AuditLogException(Throwable cause) {
        super(cause);
    }
}
