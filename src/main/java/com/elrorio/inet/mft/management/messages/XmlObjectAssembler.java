/*
 * Turns an object into XML bytes framed as one ByteBlock, and reads such a block back into an
 * object. Each restore call consumes exactly one block, so reads must follow the same order as the
 * writes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlObjectAssembler {
    public static boolean xmlEnabled;

    public static void store(Object o, OutputStream out) throws IOException {
        // Serialization goes into a memory buffer first, so the finished bytes can be written as
        // one length-framed block.
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer(temp);
        serializer.serialize(o);
        serializer.close();
        ByteBlock.writeBytes(temp.toByteArray(), out);
    }

    public static Object restore(InputStream in) throws IOException {
        byte data[] = ByteBlock.readBytes(in);
        XMLDeserializer d = new XMLDeserializer(new ByteArrayInputStream(data));
        return d.deserialize();
    }

    /**
     * The private constructor blocks instantiation; only the static methods are used.
     */
    private XmlObjectAssembler() {
    }
}
