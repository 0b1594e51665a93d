package com.elrorio.util.serialization;

/**
 * <code>Serializer</code> writes objects to the stream it was created for.
 *
 * @see SerializerFactory
 */
public interface Serializer {

    /**
     * Writes <code>object</code> to the stream.
     *
     * @return this serializer.
     */
    Serializer serialize(Object object) throws SerializationException;

    /**
     * Finishes the output and closes the stream.
     */
    void close();

}
