package com.elrorio.util.serialization.streamcodec;

/**
 * Decoding exception
 */
public class Codec$InsufficientDataException extends Codec$DecodingException
{
    public Codec$InsufficientDataException()
    {
        super();
    }
}
