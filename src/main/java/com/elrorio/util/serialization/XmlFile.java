/*
 * Stores a single object as XML through a DataSource, using XMLSerializer to write and
 * XMLDeserializer to read. Each write or read opens a new stream from the source and closes it in
 * a finally block. Loading the class also registers the ByteArrayShell delegate with
 * XMLSerializer, so the registration is in place before any XmlFile instance exists.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.xml.ByteArrayShell;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>XmlFile</code> is {@link DataFile} which stores data in XML format.
 *
 * @see com.elrorio.util.serialization.xml.XMLSerializer
 * @see com.elrorio.util.serialization.xml.XMLDeserializer
 */
public class XmlFile implements DataFile {

    private final DataSource source;

    public XmlFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public void write(Object data) throws IOException {
        OutputStream out = this.source.getOutputStream();
        try {
            // The serializer is closed right after serialize; the finally block then closes the
            // raw stream as well, which also covers the case where serialization throws.
            new XMLSerializer(out).serialize(data).close();
        } finally {
            IOTools.close(out);
        }
    }

    public Object read() throws IOException {
        InputStream in = this.source.getInputStream();
        try {
            // Returns whatever single object the deserializer builds; the stream is closed even
            // when parsing fails.
            return new XMLDeserializer(in).deserialize();
        } finally {
            IOTools.close(in);
        }
    }

    public String toString() {
        Object[] params = {label, this.source, ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).toString();
    }

    static {
        // Runs before the delegate registration further down, because static initializers execute
        // in source order.
        label = decodeText(toKeyChars(""));
    }

    private static final String label;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        // Only a one-character seed is altered before decoding.
        if (result.length == 1) result[0] ^= 29;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            // The XOR constant is chosen by index modulo 5, so index 4 uses 29.
            switch (i % 5) {
                case 0:
                    c ^= 110;
                    break;
                case 1:
                    c ^= 63;
                    break;
                case 2:
                    c ^= 89;
                    break;
                case 3:
                    c ^= 57;
                    break;
                default:
                    c ^= 29;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

    static {
        // registerDelegate is called on the XMLSerializer class rather than on an instance, so the
        // delegate is registered once per class load, not once per XmlFile.
        XMLSerializer.registerDelegate(new ByteArrayShell.Delegate());
    }

}
