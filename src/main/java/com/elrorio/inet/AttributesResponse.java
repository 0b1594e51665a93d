/*
 * Reads an attributes reply from a stream into a handle-plus-attributes packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;

public class AttributesResponse extends FileHandleMessage2 {

    /**
     * Fields are read in wire order: unsigned sequence number, length-prefixed handle, then
     * attributes; the sequence is set after construction.
     */
    public static Packet readFrom(InputStream inputStream) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(inputStream);
        byte[] handle = ByteBlock.readPrefixedBytes(inputStream);
        ConfigFlags attributes = (ConfigFlags)ConfigFlags.readFrom2(inputStream);
        Packet response = new AttributesResponse(handle, attributes);

        response.setSequence(sequence);

        return response;
    }


    public AttributesResponse(byte[] handle, ConfigFlags attributes) {
        super(handle, attributes);
    }

}
