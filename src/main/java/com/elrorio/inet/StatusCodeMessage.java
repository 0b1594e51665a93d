/*
 * Represents a packet of type 101 that carries one integer status code. readFrom reads an unsigned
 * int sequence number and then the code, and builds the packet through the private constructor,
 * which also sets the sequence. writeTo emits the Packet header and then the code. toString joins
 * two constant prefixes with the numeric code.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protocol status code message.
 */
public class StatusCodeMessage extends Packet {

    public static final int TYPE_CODE = 101;
    protected final int code;
    private static final String strings[] = {
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars(""))
    };

    public static Packet readFrom(InputStream in) throws IOException {
        long sequenceNumber = UnsignedInt.readUnsignedInt(in);
        // The code is read with readInt, while writeTo emits it with writeUnsignedInt.
        int statusCode = UnsignedInt.readInt(in);
        return new StatusCodeMessage(sequenceNumber, statusCode);
    }

    private StatusCodeMessage(long package_id, int status_code) {
        // Goes through the public constructor so that the type code is set, then applies the
        // sequence read from the stream.
        this(status_code);
        setSequence(package_id);
    }

    public StatusCodeMessage(int status_code) {
        super(TYPE_CODE);
        code = status_code;
    }

    public int getCode() {
        return code;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(code, out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        // Output is strings[0], then strings[1], then the code in decimal.
        sb.append(strings[1]).append(code);
        return sb.toString();
    }

    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String decodeChars(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key position is i % 5. For example, i = 5 wraps back to 0x72.
            c[i] ^= ((i % 5 == 0) ?
                0x0072 :
                (i % 5 == 1) ?
                0x0077 :
                (i % 5 == 2) ?
                0x006a :
                (i % 5 == 3) ? 0x007f : 0x0072);
        }

        return new String(c).intern();
    }

    private static char[] toKeyChars(String s) {
        char c[] = s.toCharArray();
        // A one-character array gets one extra XOR with 0x72 before decoding. Other lengths are
        // unchanged.
        if (1 == c.length) {
            c[0] ^= 0x0072;
        }
        return c;
    }

}
