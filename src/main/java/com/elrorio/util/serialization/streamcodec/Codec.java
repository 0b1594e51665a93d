package com.elrorio.util.serialization.streamcodec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec. Allows encoding and decoding of objects to/from binary streams.
 */

public interface Codec
{
    /**
     * Encodes given object according to concrete codec logic and writes encoded data to specified stream.
     *
     * @param object a object to be encoded.
     * @param stream an output stream for encoded data.
     * @exception Codec.EncodingException if some error occurs during encoding
     */
    void encode(Object object, OutputStream stream) throws Codec.EncodingException;

    /**
     * Decodes the bytes consumed from the specified stream according to concrete codec logic.
     *
     * @param stream an input stream with encoded data.
     * @return decoded object
     * @exception Codec.DecodingException if some error occurs during decoding
     */
    Object decode(InputStream stream) throws Codec.DecodingException;

    /**
     * Decoding exception
     */
    public static class DecodingException extends Exception
    {
        public DecodingException()
        {
            super();
        }

        public DecodingException(String message)
        {
            super(message);
        }

        public DecodingException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public DecodingException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Encoding exception
     */
    public static class EncodingException extends Exception
    {
        public EncodingException()
        {
            super();
        }

        public EncodingException(String message)
        {
            super(message);
        }

        public EncodingException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public EncodingException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Decoding exception
     */
    public static class InsufficientDataException extends Codec.DecodingException
    {
        public InsufficientDataException()
        {
            super();
        }
    }
}
