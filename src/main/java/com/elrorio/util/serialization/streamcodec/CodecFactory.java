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
     * @exception CodecFactory$CreationException  thrown if some error occurs during codec object creation
     */
    Codec create() throws CodecFactory$CreationException;

}
