/*
 * Pushes raw bytes from a MINA session to a listener. The session carries no traffic from
 * construction until start() installs a listener and enables all traffic, and stop() suspends
 * reads and writes again. Events before start() go to a NullAsyncRawConnectionListener, so the
 * listener field is never null.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.connectors.NullAsyncRawConnectionListener;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.TrafficMask;

public class RawAsyncConnection extends MinaConnection implements AsyncRawConnection {
    private AsyncRawConnection.Listener listener;
    private static final String[] messages = new String[]{decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public RawAsyncConnection(IoSession session) {
        super(session);
        this.listener = new NullAsyncRawConnectionListener();
        stop();
    }

    public void close() {
        // There is no closed guard here, so each call, repeated or not, reports
        // ConnectionClosedException to the current listener.
        super.close();
        onError(new ConnectionClosedException());
    }

    public void write(byte[] message, int offset, int length) throws ConnectionException {
        // Wraps the caller's array instead of copying it.
        ByteBuffer buffer = ByteBuffer.wrap(message, offset, length);
        session.write(buffer);
    }

    public void write(byte b) throws ConnectionException {
        write(new byte[]{b}, 0, 1);
    }

    public void start(AsyncRawConnection.Listener listener) throws ConnectionException {
        Assert.notNull(listener);
        // The listener is assigned before traffic is enabled, so the first message reaches it.
        this.listener = listener;
        session.setTrafficMask(TrafficMask.ALL);
    }

    public void stop() {
        session.setTrafficMask(TrafficMask.NONE);
    }

    public void onMessage(Object message) {
        // Non-ByteBuffer messages fail the assertion. The listener gets the backing array with the
        // buffer's position and remaining count, so a buffer at position 3 with limit 10 arrives
        // as offset 3, length 7.
        Assert.isTrue(message instanceof ByteBuffer, messages[0]);
        ByteBuffer buffer = (ByteBuffer) message;
        listener.onData(this, buffer.array(), buffer.position(), buffer.remaining());
    }

    public void onError(Throwable e) {
        // Non-connection errors are wrapped so the listener always receives a ConnectionException.
        ConnectionException connectionError = e instanceof ConnectionException ? (ConnectionException) e : new ConnectionException(e);
        listener.onError(this, connectionError);
    }

    public String toString() {
        return new StringBuffer().append(messages[1]).append(session).append("").toString();
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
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
                    mask = 17;
                    break;

                case 1:
                    mask = 84;
                    break;

                case 2:
                    mask = 89;
                    break;

                case 3:
                    mask = 67;
                    break;

                default:
                    mask = 13;
                    break;
            }
            target[index] = (char) (current ^ mask);
        }
        return new String(result).intern();
    }
}
