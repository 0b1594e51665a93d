/*
 * Codec for message type 4, which carries a request id and an opaque byte block. write and read
 * use the same field order, unsigned int then bytes, and read rebuilds the event tied to the
 * session it came from. The payload class that this codec advertises is loaded on first use and
 * then cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadMessageCodec implements MessageCodec5
{

    public int getTypeCode()
    {
        return 4;
    }

    public Class[] getPayloadClasses()
    {
        // A new one-element array is returned on each call, so callers cannot change the cached
        // state through it.
        Class[] classes = {payloadClass == null ? (payloadClass = classForName(className)) : payloadClass};
        return classes;
    }

    public void write(Message2 dataEvent, OutputStream output)
        throws IOException
    {
        // The cast throws ClassCastException if the message is not a BytesEvent2.
        BytesEvent2 bytesEvent = (BytesEvent2)dataEvent;
        UnsignedInt.writeUnsignedInt(bytesEvent.getRequestId(), output);
        ByteBlock.writeBytes(bytesEvent.getData(), output);
    }

    public Message2 read(Session connection, InputStream input)
        throws IOException
    {
        // The fields are read in the order write emits them: the id first, then the
        // length-prefixed data.
        long sequence = UnsignedInt.readUnsignedInt(input);
        byte[] data = ByteBlock.readBytes(input);
        return new BytesEvent2(connection, sequence, data);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, XORed with 0x78.
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String xorDecode(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            // The key repeats every five characters, so index 5 reuses the key for index 0. The
            // array is changed in place.
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        'O';
                case 1 ->
                        'f';
                case 2 ->
                        'O';
                case 3 ->
                        'Y';
                default ->
                        'x';
            });
        }
        return new String(arr).intern();
    }

    static Class payloadClass;
    private static final String className = xorDecode(toXorChars(""));
}
