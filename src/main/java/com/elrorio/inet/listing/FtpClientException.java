package com.elrorio.inet.listing;

/**
 * Thrown when an FTP operation fails. It may carry the exception that
 * caused it.
 */
public class FtpClientException extends Exception
{
    private Throwable exception;

    public FtpClientException(String message)
    {
        super(message);
    }

    public FtpClientException(String message, Throwable exception)
    {
        super(message, exception);
        this.exception = exception;
    }

    public FtpClientException(Throwable exception)
    {
        super(exception.getMessage(), exception);
        this.exception = exception;
    }

    /**
     * @return the exception that caused this one, or <code>null</code>
     */
    public Throwable getException()
    {
        return this.exception;
    }
}
