/*
 * Uploads the bytes of an InputStream as one remote file named by the task name. transfer opens a
 * session, checks the peer's first reply, sends the stored offset as a timestamp when resumable,
 * announces the name and size with a NamedOffset, streams that many bytes, then sends the shared
 * marker and checks each reply. The size is whatever the stream's available() reports at that
 * moment.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads data read from an InputStream as a remote file.
 *
 */
public final class InputStreamTransfer extends TransferTask {

    private static final String prefix;
    /**
     * Not closed by this class; null keeps isConfigured false, and setStream does not reject null.
     */
    private InputStream stream;
    /**
     * Sent through writeOffset only when resumable; defaults to 0.
     */
    private long offset;
    private static final String messages;
    static {
        messages = decodeChars(toObfuscatedChars(""));
        prefix = decodeChars(toObfuscatedChars(""));
    }

    /**
     * Creates InputStreamTransfer with a Remote file context.
     * 
     * @param context                   Remote file context.
     * @throws IllegalArgumentException If the context is null.
     */
    public InputStreamTransfer(MessageCodec context) {
        super(context);
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isConfigured() {
        return super.isConfigured() && (stream != null);
    }

    public void transfer(ConnectionInfo channel) throws IOException {
        boolean runonce = TransferTask.suspended;
        Assert.isValidState(isConfigured(), messages);

        TransferSession session = new TransferSession(channel, buildPath(prefix), context);
        session.setReadBufferSize(bufferSize);
        session.setRemoteName(name);
        session.setListener(options);

        try {
            session.checkResponse(session.receive());

            writeOffset(offset, session);

            // The announced size and the amount streamed both use this one value; a stream whose
            // available() reports 0 is announced as a zero-length file.
            long available = stream.available();
            NamedOffset size = new NamedOffset(name, available);
            session.checkResponse(session.sendAndReceive(size));

            session.sendStream(stream, available);
            Message response = sharedMarker;
            session.checkResponse(session.sendAndReceive(response));
        } finally {
            // Closes the session whether the upload succeeded or threw; the caller's stream stays
            // open.
            session.close();
        }

        // When the event toggle is set, the shared suspended flag is set to the opposite of its
        // value at entry.
        if (Event.eventToggle) {
            TransferTask.suspended = (!runonce);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        // A one-char value has that char XORed with '/'; values of any other length are returned
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '/');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5, repeating every five
        // positions; the result is interned.
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = 'f'; break;
                case 1: key = '\u0018'; break;
                case 2: key = '\u001a'; break;
                case 3: key = 'm'; break;
                default: key = '/';
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
