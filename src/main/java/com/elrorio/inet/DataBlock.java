/*
 * An event that describes a byte array together with an offset and a length, tied to a session and
 * either an explicit timestamp or an id taken from nextId. Construction requires non-null data and
 * a non-negative offset and length. Handlers must be ProtocolEventHandler instances and receive
 * the block through onResponse. getParametersString joins labelled fields from a static string
 * table: the id, a hex dump of the data, the offset and the length.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataBlock extends Message2 {
    private final byte[] data;
    private final long offset;
    private final int length;
    private static final String[] strings;

    public DataBlock(Session client, long timestamp, byte[] data, long offset, int length) {
        super(client, timestamp);
        Assert.notNull(data);
        this.data = data;
        // strings[1] and strings[0] are the messages Assert uses for the offset check and the
        // length check. length is widened to long so it can be compared with 0L.
        Assert.greaterOrEqual(offset, 0L, strings[1]);
        this.offset = offset;
        Assert.greaterOrEqual(length, 0L, strings[0]);
        this.length = length;

    }

    public DataBlock(Session client, byte[] data, long offset, int length) {
        // nextId(client) supplies the value the main constructor passes to super as its timestamp
        // argument.
        this(client, nextId(client), data, offset, length);
    }

    public byte[] getData() {
        return data;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * strings[2] is the name; strings[3] through strings[6] are the labels used in
     * getParametersString.
     */
    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(id);
        buffer.append(strings[6]);
        // The hex dump covers the whole array, not only the offset and length range.
        buffer.append(HexFormat.formatData(data));
        buffer.append(strings[4]);
        buffer.append(offset);
        buffer.append(strings[5]);
        buffer.append(length);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        ProtocolEventHandler protoHandler = (ProtocolEventHandler) handler;
        // Any handler that is not a ProtocolEventHandler makes this cast throw ClassCastException.
        protoHandler.onResponse(this);

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] toXorChars(String s) {
        char[] litChars = s.toCharArray();
        if (litChars.length == 1) {
            // For a one-character string this XOR with 0xd is followed by the position-0 key 0x2
            // in decodeString, so the net XOR is 0xd ^ 0x2 = 0xf.
            litChars[0] = (char) (litChars[0] ^ 0xd);
        }

        return litChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] encoded) {
        int index = 0;
        for (int length = encoded.length; length > index; index++) {
            char c = encoded[index];
            // The key cycle is 0x2, 0x22, 0x63, 0x7a, 0xd for positions 0 to 4. For example, index
            // 6 gives 6 % 5 = 1, so the key is 0x22.
            switch (index % 5) {
                case 1: {

                    c ^= 0x22;
                    break;
                }
                case 2: {

                    c ^= 0x63;
                    break;
                }
                case 3: {

                    c ^= 0x7a;
                    break;
                }
                case 4: {

                    c ^= 0xd;
                    break;
                }
                default: {

                    c ^= 0x2;
                    break;
                }
            }

            encoded[index] = c;
        }

        return new String(encoded).intern();

    }


    static {

        // Seven entries: 0 and 1 are assertion messages, 2 is the name, and 3 to 6 are the
        // parameter labels.
        strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), };

    }


}
