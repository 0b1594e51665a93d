package com.elrorio.util.serialization;

/**
 * <code>Deserializer</code> reads objects from the stream it was created for.
 *
 * @see SerializerFactory
 */
public interface Deserializer {

    /**
     * Reads the next object from the stream.
     */
    Object deserialize() throws SerializationException;

}
