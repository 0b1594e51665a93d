package com.elrorio.inet.listing;

/**
 * Thrown when reading from or writing to the control connection fails.
 */
public class FtpIoException extends FtpClientException
{
    /**
     * The I/O failure given becomes the cause that getException returns.
     */
    public FtpIoException(String message, Throwable exception)
    {
        super(message, exception);
    }
}
