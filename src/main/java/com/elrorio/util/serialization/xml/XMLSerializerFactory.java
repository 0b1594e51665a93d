/*
 * Supplies the java.beans XML serializer and deserializer, with each call wrapping the given
 * stream in a new instance. The factory holds no state, so one instance can serve any number of
 * streams.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>XMLSerializerFactory</code> creates {@link XMLSerializer}s and {@link XMLDeserializer}s.
 */
public class XMLSerializerFactory implements SerializerFactory {

    public Serializer getSerializer(OutputStream out) {
        return new XMLSerializer(out);
    }

    public Deserializer getDeserializer(InputStream in) {
        return new XMLDeserializer(in);
    }

}
