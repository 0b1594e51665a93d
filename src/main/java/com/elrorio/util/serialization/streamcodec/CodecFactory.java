package com.elrorio.util.serialization.streamcodec;

/**
 * Factory for creating codec objects.
 */
public interface CodecFactory
{
    /**
     * Creates and returns codec object.
     *
     * @return codec object
     * @exception CodecFactory.CreationException  thrown if some error occurs during codec object creation
     */
    Codec create() throws CodecFactory.CreationException;

    /**
     * Creation exception
     */
    public static class CreationException extends Exception
    {
        public CreationException()
        {
            super();
        }

        public CreationException(String message)
        {
            super(message);
        }

        public CreationException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public CreationException(Throwable cause)
        {
            super(cause);
        }
    }
}
