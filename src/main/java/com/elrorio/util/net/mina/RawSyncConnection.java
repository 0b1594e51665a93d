package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.TrafficMask;

public class RawSyncConnection extends MinaConnection implements SyncRawConnection {
    private final RawSyncConnection$RawReader reader;
    private static final String[] messages = new String[]{decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public RawSyncConnection(IoSession session) {
        super(session);
        reader = new RawSyncConnection$RawReader();
        this.session.setTrafficMask(TrafficMask.WRITE);
    }

    public void close() {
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
        session.setTrafficMask(TrafficMask.ALL);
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
}
