/*
 * Event context that is also a Session and owns a Connection. At construction it stores the
 * connection and, if asked, binds itself in the enclosing context under two classes that are
 * loaded lazily. close runs at most once and tears down in a fixed order: close the connection,
 * fire and dispatch two events, unbind, then clear options and handlers. The accessors and close
 * synchronise on the instance.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class SessionContext extends CommonEventContext implements Session {

    protected Connection connection;
    protected boolean closed;

    /**
     * super runs first so that enclosedContext is set before bindHandlers reads it. A null
     * connection fails the assertion inside setConnection.
     */
    public SessionContext(EventContext enclosedContext, Connection connection, boolean bindHandlers) {
        super(enclosedContext);
        setConnection(connection);
        if (bindHandlers) {
            bindHandlers();
        }
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    public synchronized void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    /**
     * Registers this context with the broadcaster; a later BroadcastEvent reaches visit, which
     * closes the session.
     */
    public void onEvent(EventBroadcaster broadcaster) {
        broadcaster.addHandler(this);
    }

    public void visit(BroadcastEvent evt) {
        close();
    }

    /**
     * Java monitors are reentrant, and closed is set before any teardown step. So a nested close
     * call made by a handler during the events below returns at once instead of tearing down
     * twice.
     */
    public synchronized void close() {
        if (closed == true) {
            return;
        }
        closed = true;
        connection.close();
        // Both events go out while this context is still bound and its handlers are not yet
        // cleared.
        new FiringEvent(this).fire();
        new HandleEvent(this).dispatch();
        unbindHandlers();
        // Clearing the maps last drops references that the fired events may still have needed.
        this.options.clear();
        this.handlers.clear();
        System.gc();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Does nothing without an enclosing context. Otherwise it binds this instance under two class
     * keys, and unbindHandlers must mirror the same two keys.
     */
    protected void bindHandlers() {
        if (enclosedContext == null) {
            return;
        }
        enclosedContext.bind(handlerClass == null ?
            (handlerClass = loadClass(strings[1])) : handlerClass, this);
        enclosedContext.bind(sessionClass == null ?
            (sessionClass = loadClass(strings[0])) : sessionClass, this);
    }

    protected void unbindHandlers() {
        if (enclosedContext == null) {
            return;
        }
        enclosedContext.unbind(handlerClass == null ?
                (handlerClass = loadClass(strings[1])) : handlerClass, this);
        enclosedContext.unbind(sessionClass == null ?
            (sessionClass = loadClass(strings[0])) : sessionClass, this);
    }

    /**
     * Static caches shared by all instances and filled on first bind or unbind, with no
     * synchronisation.
     */
    static Class handlerClass;
    static Class sessionClass;
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 84;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 94, 1, 40, 127, 84 by i % 5.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 94; break;
            case 1 : key = 1; break;
            case 2 : key = 40; break;
            case 3 : key = 127; break;
            default : key = 84; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
