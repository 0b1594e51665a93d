package com.elrorio.util.serialization.streamcodec;

/**
 * Creation exception
 */
public class CodecFactory$CreationException extends Exception
{
    public CodecFactory$CreationException()
    {
        super();
    }

    public CodecFactory$CreationException(String message)
    {
        super(message);
    }

    public CodecFactory$CreationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CodecFactory$CreationException(Throwable cause)
    {
        super(cause);
    }
}
