package com.elrorio.util.serialization.streamcodec;

/**
 * Null object converter. Performs no actual conversion.
 */

public class NullConverter implements Converter
{
    /**
     * public constructor
     */
    public NullConverter()
    {
        super();
    }

    /**
     * Encode internal model object
     *
     * @param object java object
     * @return converted object
     */
    public Object encode(Object object)
    {
        return object;
    }

    /**
     * Decode external model object
     *
     * @param object converted object
     * @return java object
     */
    public Object decode(Object object)
    {
        return object;
    }
}
