/*
 * Wraps a MINA session as an asynchronous message connection. It starts paused, with a no-op
 * listener and all traffic masked, until start installs a listener and opens the mask. Incoming
 * messages are copied before delivery, so listeners can keep them. Errors and closing both reach
 * the listener through onError.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.connectors.NullAsyncMessageConnectionListener;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.TrafficMask;

public class MessageAsyncConnection extends MinaConnection implements AsyncMessageConnection {

    private AsyncMessageConnection.Listener listener;

    public MessageAsyncConnection(IoSession session) {
        super(session);
        // A default listener means callbacks that arrive before start go nowhere instead of
        // failing on null.
        this.listener = new NullAsyncMessageConnectionListener();
        // Masking all traffic stops the session from reading or writing until start is called.
        stop();
    }

    public void close() {
        // Makes close idempotent; only the first call tells the listener with a
        // ConnectionClosedException.
        if (isClosed()) {
            return;
        }
        super.close();
        onError(new ConnectionClosedException());
    }

    public void write(Object o) throws ConnectionException {
        session.write(o);
    }

    public void start(AsyncMessageConnection.Listener listener) throws ConnectionException {
        Assert.notNull(listener);
        this.listener = listener;
        // ALL resumes both reads and writes on the session.
        session.setTrafficMask(TrafficMask.ALL);
    }

    public void stop() {
        session.setTrafficMask(TrafficMask.NONE);
    }

    public void onMessage(Object message) {
        // Copying matters for ByteBuffer messages, whose backing memory MINA may reuse after this
        // callback returns.
        Object clone = copy(message);

        listener.onMessage(this, clone);
    }

    public void onError(Throwable t) {
        // A ConnectionException is passed on as it is; any other Throwable is wrapped in one.
        ConnectionException exception = (t instanceof ConnectionException)
                ? (ConnectionException) t : new ConnectionException(t);
        listener.onError(this, exception);
    }

    public String toString() {
        return prefix + session + "";
    }

    protected Object copy(Object message) {
        // Only ByteBuffer is copied; any other message object is passed through as the same
        // reference.
        return (message instanceof ByteBuffer) ? copy((ByteBuffer) message) : message;
    }

    protected Object copy(ByteBuffer src) {
        // mark and reset restore the source position; for example, position 2 and limit 10 give an
        // 8-byte clone with position 0 and limit 8, and the source stays at position 2.
        src.mark();
        ByteBuffer clone = ByteBuffer.allocate(src.remaining());
        clone.put(src);
        clone.flip();
        src.reset();
        return clone;
    }

    /**
     * Text placed before the session in toString, built in the static initializer.
     */
    private static final String prefix;

    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\t';
        }
        return chars;
    }

    private static String decodeString(char str[]) {
        char chars[] = str;
        int len = str.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '.';
                    break;
                case 1:
                    str[i] ^= '\001';
                    break;
                case 2:
                    str[i] ^= '\004';
                    break;
                case 3:
                    str[i] ^= '%';
                    break;
                default:
                    str[i] ^= '\t';
            }
        }
        return (new String(chars)).intern();
    }

    static {
        String str = "";
        prefix = decodeString(encodeChars(str));
    }
}
