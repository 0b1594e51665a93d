package com.elrorio.util.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>SerializerFactory</code> creates the {@link Serializer} and {@link Deserializer}
 * of one data format.
 */
public interface SerializerFactory {

    /**
     * Each call gives a serializer bound to the given stream.
     */
    Serializer getSerializer(OutputStream out);

    /**
     * Each call gives a deserializer bound to the given stream.
     */
    Deserializer getDeserializer(InputStream in);

}
