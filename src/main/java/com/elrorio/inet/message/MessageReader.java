package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>MessageReader</b> - Low level reader which reads messages from a
 * stream into packets.
 * <p/>
 * <p/>
 * <b>Details: </b>Each packet identifier is mapped to the <i>Class</i>
 * which represents that packet type.  Each message is read as a
 * length-prefixed block of bytes which forms a complete packet.
 * <p/>
 */
public final class MessageReader {

    private final InputStream input;

    private final Map types = Collections.synchronizedMap(new HashMap());

    private volatile boolean closed = false;

    static Class idClass;

    static Class payloadClass;

    private static final String[] encodedStrings = new String[] {

                                                                 decodeXor(toXorChars("")),
                                                                 decodeXor(toXorChars("")),
                                                                 decodeXor(toXorChars("")) };

    /**
     * Creates a message reader for the given input stream with the standard
     * packet types registered under the identifiers 1 and 2.
     *
     * @param stream input stream from which message packets will be read.
     */
    public MessageReader(InputStream stream) {
        Assert.notNull(stream);

        this.input = stream;

        Class type;

        type = idClass == null ? idClass = loadClass(encodedStrings[1]) : idClass;
        register(1, type);
        type = payloadClass == null ? payloadClass = loadClass(encodedStrings[0]) : payloadClass;
        register(2, type);
    }

    /**
     * Creates a message reader for the given input stream with the standard
     * packet types and the given additional types registered.
     *
     * @param stream input stream from which message packets will be read.
     * @param types  map of packet identifiers to packet classes.
     */
    public MessageReader(InputStream stream, Map types) {
        this(stream);

        Assert.notNull(types);

        this.types.putAll(types);
    }

    /**
     * <i>Registers</i> the given packet identifier with the given packet
     * class.<p/>
     *
     * @param id   packet identifier to register.
     * @param type packet class associated with given packet identifier.
     */
    public void register(int id, Class type) {
        Assert.notNull(type);

        ensureOpen();

        UnsignedByte bid = new UnsignedByte(id);

        types.put(bid, type);
    }

    /**
     * <i>Unregisters</i> the given packet identifier.
     *
     * @param id packet identifier to unregister.
     */
    public void unregister(int id) {
        ensureOpen();

        types.remove(new UnsignedByte(id));
    }

    /**
     * Checks if the given packet identifier is currently registered.
     *
     * @param id packet identifier to check for registered status.
     * @return <i>true</i> iif the given <i>id</i> is registered.
     */
    public boolean isRegistered(int id) {
        ensureOpen();

        return types.containsKey(new UnsignedByte(id));
    }

    /**
     * <i>Closes</i> this message reader and the underlying stream.
     */
    public void close() {
        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            input.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Checks if this message reader is <i>closed</i>.
     *
     * @return <i>true</i> iif this message reader is closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * <i>Reads</i> the next packet from the input stream.
     *
     * @return next packet read from the stream.
     */
    public synchronized Packet readMessage()
        throws com.elrorio.inet.client.ProtocolException
    {
        ensureOpen();

        try {
            byte[] block = ByteBlock.readPrefixedBytes(input);
            ByteArrayInputStream stream = new ByteArrayInputStream(block);

            UnsignedByte id = UnsignedByte.readFrom(stream);
            Class type = (Class) types.get(id);

            return Packet.read(stream, type);
        } catch (Exception e) {
            Exception cause;

            if (e instanceof ProtocolException) {
                cause = ((ProtocolException) e).getException();
            } else {
                cause = e;
            }

            throw new ProtocolException(e.getMessage(), cause);
        }
    }

    private void ensureOpen() {
        if (isClosed()) {
            throw new IllegalStateException(encodedStrings[2]);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;

        }
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 36;
                    break;
                case 1:
                    k = 70;
                    break;
                case 2:
                    k = 53;
                    break;
                case 3:
                    k = 98;
                    break;
                default:
                    k = 119;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
