package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.io.SequenceCounter;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <b>MessageWriter</b> - Low level writer which writes packets to a
 * stream.
 * <p/>
 * <p/>
 * <b>Details: </b>Each packet is written prefixed with a 32 bit big-endian
 * integer which specifies the number of bytes that follow.
 * <p/>
 */
public final class MessageWriter {

    private final OutputStream output;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private final SequenceCounter context = new SequenceCounter();

    private volatile boolean closed = false;

    private static final String encodedString = decodeXor(toXorChars(""));

    /**
     * Creates a <i>MessageWriter</i> for the given output stream.
     *
     * @param stream stream where packets will be written to.
     */
    public MessageWriter(OutputStream stream) {
        Assert.notNull(stream);

        this.output = stream;
    }

    /**
     * Closes this packet writer and the underlying stream.
     */
    public synchronized void close() {
        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            output.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Checks if this packet writer is closed.
     */
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Writes the given message packet to the underlying output stream.
     *
     * @param packet packet to be written to the underlying stream.
     */
    public synchronized void write(Packet packet) throws ProtocolException {
        ensureOpen();

        // stamp the packet with the next sequence value
        packet.setSequence(context.nextSequence());

        try {
            UnsignedInt.writeInt(0, buffer);
            packet.writeTo(buffer);

            // overwrite the placeholder with the length of the packet data
            byte[] bytes = buffer.toByteArray();
            int len = bytes.length - 4;
            bytes[0] = (byte) ((len >> 24) & 0xFF);
            bytes[1] = (byte) ((len >> 16) & 0xFF);
            bytes[2] = (byte) ((len >> 8) & 0xFF);
            bytes[3] = (byte) (len & 0xFF);

            this.output.write(bytes);
            this.output.flush();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            buffer.reset();
        }
    }

    private void ensureOpen() {
        if (isClosed()) {
            throw new IllegalStateException(encodedString);
        }
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 15;
                    break;
                case 1:
                    k = 22;
                    break;
                case 2:
                    k = 37;
                    break;
                case 3:
                    k = 99;
                    break;
                default:
                    k = 64;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
