/*
 * Serializes DataEvent messages under type code 12. write emits the event id as an unsigned int
 * followed by its byte data. read consumes the same two fields in the same order and rebuilds a
 * DataEvent for the given session, so the two methods must keep matching field order to
 * round-trip. getPayloadClasses reports the one message class handled, resolved by name once and
 * cached in cachedClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionSerializer
    implements MessageCodec5
{
    public int getTypeCode()
    {
        // Fixed code identifying this codec; it does not depend on the message.
        return 12;
    }

    public Class[] getPayloadClasses()
    {
        Class type;
        // Lazy lookup: loadClass throws rather than returning null, so the class is loaded once
        // and then reused.
        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // A new one-element array is built on every call, so a caller that modifies it does not
        // affect later calls.
        return (new Class[] {
            type
        });
    }

    public void write(Message2 message, OutputStream out)
        throws IOException
    {
        // Any other Message2 type throws ClassCastException before any bytes are written.
        DataEvent event = (DataEvent)message;
        // Id first, then data. read relies on this exact order.
        UnsignedInt.writeUnsignedInt(event.getId(), out);
        ByteBlock.writeBytes(event.getData(), out);
    }

    public Message2 read(Session connection, InputStream in)
        throws IOException
    {
        // Kept as a long, matching what readUnsignedInt returns, and passed straight into the
        // DataEvent constructor.
        long number = UnsignedInt.readUnsignedInt(in);
        byte data[] = ByteBlock.readBytes(in);
        return new DataEvent(connection, number, data);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached, so
     * getPayloadClasses declares no checked exception.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classNotFound)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFound);
        }
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ 'M');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 101;
                break;

            case 1: // '\001'
                key = 27;
                break;

            case 2: // '\002'
                key = 96;
                break;

            case 3: // '\003'
                key = 96;
                break;

            default:
                key = 77;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }

    static Class cachedClass;
    private static final String strings = decode(prepare(""));
}
