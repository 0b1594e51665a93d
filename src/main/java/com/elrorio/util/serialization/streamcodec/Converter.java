package com.elrorio.util.serialization.streamcodec;

/**
 * Object converter
 */

public interface Converter
{
    /**
     * Encode internal model object
     *
     * @param object java object
     * @return converted object
     * @exception Converter.ConvertionException if some error occurs during conversion
     */
    Object encode(Object object) throws Converter.ConvertionException;

    /**
     * Decode external model object
     *
     * @param object converted object
     * @return java object
     * @exception Converter.ConvertionException if some error occurs during conversion
     */
    Object decode(Object object) throws Converter.ConvertionException;

    /**
     * Convertion exception
     */
    public static class ConvertionException extends Exception
    {
        public static boolean enabled;

        public ConvertionException()
        {
            super();
        }

        public ConvertionException(String message)
        {
            super(message);
        }

        public ConvertionException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public ConvertionException(Throwable cause)
        {
            super(cause);
        }
    }
}
