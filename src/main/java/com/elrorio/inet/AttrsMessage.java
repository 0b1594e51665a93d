/*
 * A Packet with type code 0x69 that carries a RecordSet of attributes. readFrom rebuilds one from
 * a stream by reading the unsigned sequence number first and then the record set. writeTo emits
 * the base packet header followed by the record set. The two methods must keep this field order
 * for a message to round-trip.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttrsMessage extends Packet {

    public static final int ATTRS_CODE = 0x69; // 105

    private final RecordSet attrs;

    public static Packet readFrom(InputStream in) throws IOException {
        // The sequence is read before the record set but applied after construction, because the
        // constructor takes only the attributes.
        long sequence = UnsignedInt.readUnsignedInt(in);
        Packet aMessage = new AttrsMessage(RecordSet.readFrom(in));
        aMessage.setSequence(sequence);
        return aMessage;
    }

    public AttrsMessage(RecordSet attrs) {
        super(ATTRS_CODE);
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public RecordSet getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
        attrs.writeTo(out);
    }

    public String toString() {
        return labels + attrs;
    }

    /**
     * Computed once at class load; toString puts it in front of the attributes' own text.
     */
    private static final String labels = decodeChars(toKeyChars(""));

    private static char[] toKeyChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x7c;
        }
        return keySet;
    }

    private static String decodeChars(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x52 : i % 5 == 1 ? 0x13 : i % 5 == 2 ? 0x4b : i % 5 == 3 ? 0x29 : 0x7c));
        }
        return new String(encodedChars).intern();
    }
}
