package com.elrorio.util.serialization.streamcodec;

/**
 * Convertion exception
 */
public class Converter$ConvertionException extends Exception
{
    public static boolean enabled;

    public Converter$ConvertionException()
    {
        super();
    }

    public Converter$ConvertionException(String message)
    {
        super(message);
    }

    public Converter$ConvertionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public Converter$ConvertionException(Throwable cause)
    {
        super(cause);
    }
}
