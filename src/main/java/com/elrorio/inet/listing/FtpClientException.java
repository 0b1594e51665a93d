package com.elrorio.inet.listing;

/**
 * Thrown when an FTP operation fails. It may carry the exception that
 * caused it.
 */
public class FtpClientException extends Exception
{
    public FtpClientException(String message)
    {
        super(message);
    }

    public FtpClientException(String message, Throwable exception)
    {
        super(message, exception);
    }

    public FtpClientException(Throwable exception)
    {
        // The exception must not be null, because its message is read here. getException later
        // returns it.
        super(exception.getMessage(), exception);
    }

    /**
     * @return the exception that caused this one, or <code>null</code>
     */
    public Throwable getException()
    {
        return getCause();
    }
}
