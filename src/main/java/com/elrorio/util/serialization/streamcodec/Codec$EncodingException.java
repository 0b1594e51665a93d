package com.elrorio.util.serialization.streamcodec;

/**
 * Encoding exception
 */
public class Codec$EncodingException extends Exception
{
    public Codec$EncodingException()
    {
        super();
    }

    public Codec$EncodingException(String message)
    {
        super(message);
    }

    public Codec$EncodingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public Codec$EncodingException(Throwable cause)
    {
        super(cause);
    }
}
