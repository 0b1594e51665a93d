package com.elrorio.util.serialization.streamcodec;

/**
 * Decoding exception
 */
public class Codec$DecodingException extends Exception
{
    public Codec$DecodingException()
    {
        super();
    }

    public Codec$DecodingException(String message)
    {
        super(message);
    }

    public Codec$DecodingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public Codec$DecodingException(Throwable cause)
    {
        super(cause);
    }
}
