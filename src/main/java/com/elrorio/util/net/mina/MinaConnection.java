/*
 * Adapts one MINA IoSession to the Connection interface: times, addresses and options come
 * straight from the session, and a BooleanLock flag lets close() act once. Subclasses receive
 * incoming data and failures through onMessage and onError. The static loopFlag is read by the
 * sync readers' loops.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.TransportAddress;

import java.net.InetSocketAddress;
import java.util.Iterator;

import org.apache.mina.common.IoSession;

public abstract class MinaConnection implements Connection {
    protected final IoSession session;
    protected final BooleanLock closed;
    /**
     * Defaults to zero. The readers copy it at loop entry, and a nonzero value makes them stop
     * after one step or when a wait throws.
     */
    public static int loopFlag;
    private static final String prefix = decodeString(encodeChars(""));

    public MinaConnection(IoSession session) {
        Assert.notNull(session);
        this.session = session;
        this.closed = new BooleanLock(false);
    }

    public long getCreationTime() {
        return session.getCreationTime();
    }

    public TransportAddress getLocalAddress() {
        // The cast works only for sessions whose addresses are InetSocketAddress; any other type
        // throws ClassCastException.
        return new TransportAddress((InetSocketAddress) session.getLocalAddress());
    }

    public TransportAddress getRemoteAddress() {
        return new TransportAddress((InetSocketAddress) session.getRemoteAddress());
    }

    /**
     * Options live in session attributes keyed by key.toString(), so keys with equal strings share
     * a slot and a null key throws NullPointerException.
     */
    public Object getOption(Object key) {
        return session.getAttribute(key.toString());
    }

    public void setOption(Object key, Object value) {
        session.setAttribute(key.toString(), value);
    }

    public Object removeOption(Object key) {
        return session.removeAttribute(key.toString());
    }

    public Iterator optionIterator() {
        // Lists every session attribute key, including ones not set through setOption.
        return session.getAttributeKeys().iterator();
    }

    public boolean isClosed() {
        return closed.isTrue();
    }

    public void close() {
        // Returns at once when testAndSet reports the flag already set. Otherwise it closes the
        // session unless MINA is already closing it.
        if (closed.testAndSet(true)) {
            return;
        }
        if (!session.isClosing()) {
            session.close();
        }
    }

    public abstract void onMessage(Object message);

    public abstract void onError(Throwable th);

    public String toString() {
        return new StringBuffer().append(prefix).append(session).append("").toString();
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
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
                    mask = 108;
                    break;

                case 1:
                    mask = 16;
                    break;

                case 2:
                    mask = 119;
                    break;

                case 3:
                    mask = 117;
                    break;

                default:
                    mask = 28;
                    break;
            }
            target[index] = (char) (current ^ mask);
        }
        return new String(result).intern();
    }
}
