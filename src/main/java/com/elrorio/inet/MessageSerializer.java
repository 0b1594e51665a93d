package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer for message type 82.
 *
 */
public final class MessageSerializer
implements PacketSerializer {

    // Payload class, loaded by name on first use
    static Class cachedClass;

    private static final String[] strings = {
            decode(toCharArray("")),
            decode(toCharArray("")),
    };

    /**
     * @return message type
     */
    @Override
    public int getMessageType() {
        return 82;
    }

    /**
     * @return class list
     */
    @Override
    public Class[] getPayloadClasses() {
        return new Class[] {
            cachedClass != null ? cachedClass : (cachedClass = loadClass(strings[0]))
        };
    }

    /**
     * Writes a packet to a specified stream.
     *
     * @param packet packet to write
     * @param out stream to write to
     * @throws IOException when an I/O error occurs
     */
    @Override
    public void writePacket(Message3 packet,
                            OutputStream out)
    throws IOException {

        Assert.areEqual(packet.getClass(),
                        cachedClass != null ? cachedClass : (cachedClass = loadClass(strings[0])), strings[1]);
    }

    /**
     * Reads a packet from a stream.
     *
     * @param connection connection the packet belongs to
     * @param in stream to read from
     * @return packet read from stream
     * @throws IOException when an I/O error occurs
     */
    @Override
    public Message3 readPacket(Session connection,
                                  InputStream in)
    throws IOException {

        return new StatusCommand2(connection);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toCharArray(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '.';
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = '\u0012'; break;
                case 1: key = '\u0003'; break;
                case 2: key = '-'; break;
                case 3: key = 'M'; break;
                default: key = '.';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
