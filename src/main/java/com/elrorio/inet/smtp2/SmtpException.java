package com.elrorio.inet.smtp2;

/**
 * Thrown when the SMTP client or the server meets a problem.
 */
public class SmtpException extends Exception {

    public SmtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure so getCause returns it.
     */
    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
