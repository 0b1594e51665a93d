package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>BinarySerializerEntry</code> writes and reads instances of one class
 * in binary form.
 *
 * @see BinarySerializersMap
 */
public interface BinarySerializerEntry {

    /**
     * @return the class this entry writes and reads.
     */
    Class getSupportedClass();

    /**
     * The object must be an instance of the supported class.
     */
    void serialize(Object object, OutputStream outputStream) throws IOException;

    /**
     * Reads one instance written by serialize from the stream.
     */
    Object deserialize(InputStream inputStream) throws IOException;

}
