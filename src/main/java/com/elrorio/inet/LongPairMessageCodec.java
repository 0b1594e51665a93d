/*
 * Serializes a range data event as an offset and a length, each written as an unsigned int,
 * followed by a length-prefixed data block. Reading consumes the same three fields in the same
 * order and builds a new event bound to the session. The packet type code is fixed. The payload
 * class is loaded by name on first request and cached in a static field for later calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final  class LongPairMessageCodec
    implements PacketSerializer
{
    static Class payloadClass = null;
    
    private static final String payloadClassName;
    
    static {
        payloadClassName = decodeString(decodeChars(""));
    }
    
    
    public int getMessageType() {
        return 0x5F;
    }

    
    /**
     * Resolves the payload class lazily and reuses it after the first successful lookup. Each call
     * returns a fresh one-element array, and a missing class surfaces as NoClassDefFoundError.
     */
    public Class[] getPayloadClasses() {
        return new Class[] {
            payloadClass == null
                ? (payloadClass = loadClass(payloadClassName))
                : payloadClass,
        };
    }

    
    public void writePacket(Message3 t, OutputStream out)
        throws IOException
    {
        // A message of any other type fails here with ClassCastException before anything is
        // written, so a bad call leaves the stream untouched.
        RangeDataEvent pair = (RangeDataEvent)t;
        // The order offset, length, data must stay identical to readPacket, or the two sides will
        // misread each other's fields.
        UnsignedInt.writeUnsignedInt(pair.getOffset(), out);
        UnsignedInt.writeUnsignedInt(pair.getLength(), out);
        ByteBlock.writeBytes(pair.getData(), out);
    }
    
    
    public Message3 readPacket(Session session, InputStream in)
        throws IOException
    {
        // Both numbers are held in longs and are passed to the constructor in the order they were
        // written, followed by the data block.
        long fd = UnsignedInt.readUnsignedInt(in);
        long fd1 = UnsignedInt.readUnsignedInt(in);
        byte[] buf = ByteBlock.readBytes(in);
        return new RangeDataEvent(session, fd, fd1, buf);
    }

    //------------------------------------------------------------------------------
    // Decoding of the obfuscated string constants
    private static char[] decodeChars(final String encodedString) {
        char[] encodedBytes = encodedString.toCharArray();
        if (encodedBytes.length == 1) {
            encodedBytes[0] ^= (char) 0x34;
        }
        return encodedBytes;
    }

    /**
     * XORs each char in place with a mask picked by its index mod 5, then interns the string, so
     * equal results share one instance.
     */
    private static String decodeString(char[] encodedString) {
        char[] encodedChars = encodedString;
        for (int i = 0, l = encodedChars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                encodedChars[i] ^= (char) 0x47;
                break;
            case 1:
                encodedChars[i] ^= (char) 0x25;
                break;
            case 2:
                encodedChars[i] ^= (char) 0xc;
                break;
            case 3:
                encodedChars[i] ^= (char) 0x37;
                break;
            default:
                encodedChars[i] ^= (char) 0x34;
            }
        }
        return new String(encodedChars).intern();
    }

    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            // Wraps the checked lookup failure as an unchecked error and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    
}
