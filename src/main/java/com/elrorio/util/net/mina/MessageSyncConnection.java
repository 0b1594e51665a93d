/*
 * Offers a blocking, message-at-a-time connection over a MINA session. Reads stay suspended except
 * while read() waits, so incoming messages are taken only then. onMessage copies byte buffers and
 * stores them in the MessageReader, whose single slot read() empties. onError and close store an
 * exception instead, which wakes the reader and makes every later read throw.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncMessageConnection;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.TrafficMask;

public class MessageSyncConnection extends MinaConnection implements SyncMessageConnection {
    private final MessageSyncConnection.MessageReader reader;
    private static final String prefix = decodeString(encodeChars(""));

    public MessageSyncConnection(IoSession session) {
        super(session);
        reader = new MessageSyncConnection.MessageReader();
        // Reads are suspended from construction, and only read() lifts the mask.
        this.session.setTrafficMask(TrafficMask.WRITE);
    }

    public void close() {
        // The guard keeps a repeated close from reporting ConnectionClosedException again.
        if (isClosed()) {
            return;
        }
        super.close();
        onError(new ConnectionClosedException());
    }

    public void write(Object message) throws ConnectionException {
        session.write(message);
    }

    public Object read() throws ConnectionException {
        // Incoming messages are let through only while this call blocks, and are suspended again
        // afterwards.
        session.setTrafficMask(TrafficMask.ALL);
        Object message = reader.read();
        session.setTrafficMask(TrafficMask.WRITE);
        return message;
    }

    public void onMessage(Object message) {
        // ByteBuffers are stored as independent copies, and other objects are stored as passed.
        Object copy = copy(message);
        reader.setMessage(copy);
    }

    public void onError(Throwable e) {
        // Non-connection errors are wrapped so read() can rethrow them under its declared type.
        ConnectionException connectionError = e instanceof ConnectionException ? (ConnectionException) e : new ConnectionException(e);
        reader.setError(connectionError);
    }

    public String toString() {
        return new StringBuffer().append(prefix).append(session).append("").toString();
    }

    protected Object copy(Object value) {
        return value instanceof ByteBuffer ? copy((ByteBuffer) value) : value;
    }

    protected Object copy(ByteBuffer buffer) {
        // mark and reset undo the position advance that put causes on the source, and flip readies
        // the copy for reading. Example: a source at position 4 with limit 10 yields a 6-byte copy
        // at position 0 with limit 6, and the source ends back at position 4.
        buffer.mark();
        ByteBuffer copied = ByteBuffer.allocate(buffer.remaining());
        copied.put(buffer);
        copied.flip();
        buffer.reset();
        return copied;
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five masks picked by its index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] input) {
        int length = input.length;
        char[] result = input;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char current = target[index];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 45;
                    break;

                case 1:
                    mask = 96;
                    break;

                case 2:
                    mask = 22;
                    break;

                case 3:
                    mask = 1;
                    break;

                default:
                    mask = 50;
                    break;
            }
            target[index] = (char) (current ^ mask);
        }
        return new String(result).intern();
    }

    /**
     * A later setMessage overwrites a message that has not been read yet.
     */
    public static class MessageReader {
        private Object message;
        private ConnectionException error;

        public synchronized Object read() throws ConnectionException {
            // An error wins over a pending message. The message slot is cleared after each return,
            // but the error is never cleared.
            waitForEvent();
            if (error != null) {
                throw error;
            }
            Object message = this.message;
            clear();
            return message;
        }

        public synchronized void setMessage(Object message) {
            this.message = message;
            notifyAll();
        }

        public synchronized void setError(ConnectionException error) {
            this.error = error;
            notifyAll();
        }

        private void waitForEvent() {
            // Waits in 500 ms slices, rechecking both fields each time. If wait throws, the loop
            // keeps waiting when loopFlag was zero at entry and otherwise returns, so read() may
            // then return null.
            int loopFlag = MinaConnection.loopFlag;
            while (message == null && error == null) {
                try {
                    wait(500L);
                    continue;
                } catch (Exception e) {
                    if (loopFlag == 0) {
                        continue;
                    }
                }
                break;
            }
        }

        private void clear() {
            message = null;
        }
    }
}
