/*
 * Converts objects to XML bytes and back by running XMLSerializer over an in-memory output stream
 * and XMLDeserializer over an in-memory input stream, wrapping SerializationException in
 * ConvertionException. Both methods also touch shared static flags: encode flips Event.eventToggle
 * when active was set on entry, and decode inverts active when Event.eventToggle is set.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.streamcodec.Converter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class XmlConverter
implements Converter {

    public Object encode(Object value)
            throws Converter.ConvertionException {
        boolean oldActive = active;
        byte[] data;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            XMLSerializer serializer = new XMLSerializer(bao);
            serializer.serialize(value);
            // Closing the encoder before toByteArray lets XMLEncoder finish writing the document
            // into the buffer.
            serializer.close();
            data = bao.toByteArray();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (oldActive)
            Event.eventToggle = !Event.eventToggle;
        return data;
    }

    public Object decode(Object value)
            throws Converter.ConvertionException {
        boolean oldActive = active;
        Object result;
        try {
            // A value that is not a byte array fails the cast with a ClassCastException, which the
            // catch below does not handle.
            XMLDeserializer deserializer = new XMLDeserializer(new ByteArrayInputStream((byte[]) value));
            result = deserializer.deserialize();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (Event.eventToggle)
            XmlConverter.active = !oldActive;
        return result;
    }

    
    /**
     * Static flag shared by all instances; encode reads it and decode may invert it.
     */
    public static boolean active;
}
