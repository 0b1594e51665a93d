/*
 * Offers a blocking byte-stream connection over a MINA session. Reads stay suspended except while
 * read() waits. onMessage queues each incoming buffer, as passed in, in the RawReader. read()
 * fills the caller's range from the queue in arrival order, possibly spanning several buffers.
 * onError and close set an error that wakes the reader, and every later read throws it even if
 * data is still queued.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.TrafficMask;
import java.util.LinkedList;
import java.util.List;

public class RawSyncConnection extends MinaConnection implements SyncRawConnection {
    private final RawSyncConnection.RawReader reader;
    private static final String[] messages = new String[]{decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public RawSyncConnection(IoSession session) {
        super(session);
        reader = new RawSyncConnection.RawReader();
        this.session.setTrafficMask(TrafficMask.WRITE);
    }

    public void close() {
        // There is no closed guard, so each call, repeated or not, sets the reader error again.
        super.close();
        onError(new ConnectionClosedException());
    }

    public void write(byte[] message, int offset, int length) throws ConnectionException {
        ByteBuffer buffer = ByteBuffer.wrap(message, offset, length);
        session.write(buffer);
    }

    public void write(byte b) throws ConnectionException {
        write(new byte[]{b}, 0, 1);
    }

    public int read(byte[] message, int offset, int length) throws ConnectionException {
        Assert.isValidArray(message, offset, length);
        // Incoming data is let through only while this call blocks.
        session.setTrafficMask(TrafficMask.ALL);
        // With length zero this still waits for data or an error, then returns 0 without consuming
        // anything.
        int read = reader.read(message, offset, length);
        session.setTrafficMask(TrafficMask.WRITE);
        return read;
    }

    public void onMessage(Object message) {
        Assert.isTrue(message instanceof ByteBuffer, messages[1]);
        ByteBuffer buffer = (ByteBuffer) message;
        reader.setMessage(buffer);
    }

    public void onError(Throwable e) {
        ConnectionException connectionError = e instanceof ConnectionException ? (ConnectionException) e : new ConnectionException(e);
        reader.setError(connectionError);
    }

    public String toString() {
        return new StringBuffer().append(messages[0]).append(session).append("").toString();
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs each char in place with a mask chosen by its index mod 5 and returns the interned
     * string.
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
                    mask = 46;
                    break;

                case 1:
                    mask = 98;
                    break;

                case 2:
                    mask = 92;
                    break;

                case 3:
                    mask = 53;
                    break;

                default:
                    mask = 48;
                    break;
            }
            target[index] = (char) (current ^ mask);
        }
        return new String(result).intern();
    }

    /**
     * Holds a buffer queue shared between the I/O thread, through setMessage and setError, and the
     * reading thread. The private helpers run only inside synchronized read(), so all access holds
     * the monitor.
     */
    public static class RawReader {
        private List buffers = new LinkedList();
        private ConnectionException error;

        public synchronized int read(byte[] message, int offset, int length) throws ConnectionException {
            waitForEvent();
            if (error != null) {
                throw error;
            }
            return copyData(message, offset, length);
        }

        public synchronized void setMessage(ByteBuffer message) {
            buffers.add(message);
            notifyAll();
        }

        public synchronized void setError(ConnectionException error) {
            this.error = error;
            notifyAll();
        }

        private void waitForEvent() {
            // Waits in 500 ms slices until a buffer is queued or an error is set. If wait throws,
            // the loop continues when loopFlag was zero at entry and otherwise returns, so
            // copyData may then return 0.
            int loopFlag = MinaConnection.loopFlag;
            while (buffers.size() == 0 && error == null) {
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

        /**
         * Drains queued buffers front to back, dropping each one once it is empty. Example: with
         * queued buffers of 3 and 5 bytes and length 6, it copies all 3 bytes, drops the first
         * buffer, copies 3 more and leaves 2 queued, returning 6. A nonzero loopFlag limits a call
         * to one buffer.
         */
        private int copyData(byte[] message, int offset, int length) {
            int loopFlag = MinaConnection.loopFlag;
            int copied = 0;
            while (length > 0 && buffers.size() > 0) {
                ByteBuffer buffer = (ByteBuffer) buffers.get(0);
                int copyData = copyData(buffer, message, offset, length);
                if (!buffer.hasRemaining()) {
                    buffers.remove(0);
                }
                length -= copyData;
                offset += copyData;
                copied += copyData;
                if (loopFlag != 0) {
                    break;
                }
            }
            return copied;
        }

        private int copyData(ByteBuffer buffer, byte[] message, int offset, int length) {
            // Copies bytes one at a time, advancing the buffer's position, until length bytes are
            // copied or the buffer is exhausted. A nonzero loopFlag stops the copy after one byte.
            int loopFlag = MinaConnection.loopFlag;
            int copied = 0;
            while (copied < length && buffer.hasRemaining()) {
                message[offset + copied] = buffer.get();
                copied++;
                if (loopFlag != 0) {
                    break;
                }
            }
            return copied;
        }
    }
}
