/*
 * Downloads one remote file into an OutputStream. transfer sends the shared marker to start. When
 * resumable, it expects a settings reply whose start time is stored in offset. It then expects a
 * NamedOffset whose offset is passed to receiveStream, and it answers each step with the shared
 * marker. Reply types are matched by exact class against classes loaded by name through loadClass
 * and cached in static fields.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.ProtocolSettings;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Receives a remote file into an OutputStream.
 *
 */
public final class OutputStreamTransfer extends TransferTask {

    private static final String prefix;
    /**
     * Not closed here; setStream rejects null, so isConfigured becomes true only after a valid
     * stream is set.
     */
    private OutputStream stream;
    /**
     * Has no setter; a resumable transfer sets it from the reply's start time, otherwise it stays
     * at its previous value.
     */
    private long offset;
    /**
     * Loaded once by name on first use and then reused by all instances.
     */
    static Class settingsClass;
    static Class namedOffsetClass;
    private static final String[] messages;
    static {
        prefix = decodeChars(toObfuscatedChars(""));
        messages = new String[]{decodeChars(toObfuscatedChars("")), decodeChars(toObfuscatedChars("")), decodeChars(toObfuscatedChars("")), decodeChars(toObfuscatedChars(""))};
    }

    /**
     * Creates OutputStreamTransfer with a Remote file context.
     * 
     * @param context                   Remote file context.
     * @throws IllegalArgumentException If the context is null.
     */
    public OutputStreamTransfer(MessageCodec context) {
        super(context);
    }

    public OutputStream getStream() {
        return stream;
    }

    public void setStream(OutputStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    public long getOffset() {
        return offset;
    }

    public boolean isConfigured() {
        return super.isConfigured() && (stream != null);
    }

    public void transfer(ConnectionInfo channel) throws IOException {
        boolean runonce = TransferTask.suspended;
        Assert.isValidState(isConfigured(), messages[1]);

        TransferSession session = new TransferSession(channel, buildPath(prefix), context);
        session.setRemoteName(name);
        session.setWriteBufferSize(bufferSize);
        session.setListener(options);

        try {
            session.send(sharedMarker);
            Message response = session.receive();

            // When resumable, the first reply must be exactly the class named by messages[3];
            // null, another class or even a subclass throws IOException.
            if (resumable) {
                if ((null == response)
                    || (!(settingsClass == null ? (settingsClass = OutputStreamTransfer.loadClass(messages[3])) : settingsClass).equals(response.getClass()))) {
                    throw new IOException(messages[2]);
                }

                // The start time is kept in offset, then the reply is acknowledged and the next
                // message is read.
                offset = ((ProtocolSettings)response).getStartTime();
                session.send(sharedMarker);
                response = session.receive();
            }

            // The same exact-class rule applies to the file header, whether or not a settings
            // reply came first.
            if ((null == response)
                || (!(namedOffsetClass == null ? (namedOffsetClass = OutputStreamTransfer.loadClass(messages[0])) : namedOffsetClass).equals(response.getClass()))) {
                throw new IOException(messages[2]);
            }

            session.send(sharedMarker);

            // The header's offset is passed to receiveStream, which mirrors writeFile, where the
            // NamedOffset carries the file length.
            NamedOffset rf = (NamedOffset)response;
            session.receiveStream(stream, rf.getOffset());
            // The reply after the body is checked, then acknowledged with the shared marker before
            // the session closes.
            session.checkResponse(session.receive());
            session.send(sharedMarker);
        } finally {
            session.close();
        }

        // If the suspended flag was set at entry, the shared event toggle is flipped after the
        // session closes.
        if (runonce) {
            Event.eventToggle = (!Event.eventToggle);
        }
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
     * callers need no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        // A one-char value has that char XORed with 'V'; values of any other length are returned
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'V');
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
                case 0: key = 'r'; break;
                case 1: key = '\u001f'; break;
                case 2: key = '6'; break;
                case 3: key = '\r'; break;
                default: key = 86;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
