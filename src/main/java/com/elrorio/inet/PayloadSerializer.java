/*
 * Converts BinaryDataCommand messages to and from the byte stream for message type 30. writePacket
 * writes the command's data as one byte block. readPacket reads a block back into a new command
 * bound to the receiving session. The payload class is resolved by name lazily and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet serializer for {@link BinaryDataCommand} messages.
 */
public final class PayloadSerializer implements PacketSerializer {

    /* (non-Javadoc)
     * @see com.elrorio.inet.PacketSerializer#getMessageType()
     */
    public int getMessageType() {
        return 30;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.PacketSerializer#getPayloadClasses()
     */
    public Class[] getPayloadClasses() {
        // A new one-element array is built on each call; the class lookup runs only while
        // cachedClass is null.
        return new Class[] {
            cachedClass == null ? (cachedClass = loadClass(lookupName)) : cachedClass
        };
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.PacketSerializer#writePacket(com.elrorio.inet.Message3, java.io.OutputStream)
     */
    public void writePacket(Message3 message, OutputStream stream)
            throws IOException {
        // Any message other than a BinaryDataCommand fails this cast with ClassCastException.
        ByteBlock.writeBytes(((BinaryDataCommand)message).getData(), stream);
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.PacketSerializer#readPacket(com.elrorio.inet.Session, java.io.InputStream)
     */
    public Message3 readPacket(Session con, InputStream stream) throws IOException {
        // The session passed in becomes the source of the rebuilt command.
        byte []data = ByteBlock.readBytes(stream);
        return new BinaryDataCommand(con, data);
    }

        static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Rethrown unchecked, with the ClassNotFoundException kept as cause, so
            // getPayloadClasses needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

        private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x53);
        return ac;
    }

    private static String xorDecode(char ac[])
    {
        // Each char is XORed with a mask picked by index modulo 5, so index 6 uses 6 % 5 = 1 and
        // mask 91.
        for(int j = 0; j < ac.length; j++)
        {
            int mask;
            switch(j % 5)
            {
                case 0: mask = 1; break;
                case 1: mask = 91; break;
                case 2: mask = 118; break;
                case 3: mask = 65; break;
                default: mask = 83;
            }
            ac[j] = (char)(ac[j] ^ mask);
        }

        return (new String(ac)).intern();
    }

    static Class cachedClass;
    private static final String lookupName = xorDecode(toXorChars(""));
}
