package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.SerializationException;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>XMLDeserializer</code> reads objects written by {@link XMLSerializer}
 * (the <code>java.beans</code> XML format). The stream is left open.
 */
public class XMLDeserializer implements Deserializer, ExceptionListener {

    private final XMLDecoder decoder;
    private Exception error;

    public XMLDeserializer(InputStream in) {
        Assert.notNull(in);
        // This object is the decoder's exception listener, so parse errors arrive in
        // exceptionThrown.
        decoder = new XMLDecoder(in, null, this);
    }

    /**
     * Reads the next object of the stream.
     *
     * @throws SerializationException if the stream holds no further object or is not valid.
     */
    public Object deserialize() throws SerializationException {
        Object result;
        try {
            result = decoder.readObject();
        } catch (RuntimeException e) {
            // The listener's first error is preferred over the thrown exception; a missing message
            // becomes the text "null".
            Throwable cause = error != null ? error : (Throwable) e;
            throw new SerializationException(String.valueOf(cause.getMessage()), cause);
        }
        // Errors the decoder recovered from are logged, then cleared so they do not affect the
        // next read.
        if (error != null) {
            Logger.getLogger(XMLDeserializer.class.getName()).log(Level.WARNING, error.getMessage(), error);
            error = null;
        }
        return result;
    }

    public void exceptionThrown(Exception e) {
        // Only the first error since the last clearing is kept.
        if (error == null) error = e;
    }

}
