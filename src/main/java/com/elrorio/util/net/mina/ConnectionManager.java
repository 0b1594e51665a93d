/*
 * MINA handler that keeps a session-to-connection map. sessionOpened builds a connection through
 * the factory and stores it. Received messages and caught exceptions are passed to the mapped
 * connection, and sessionClosed removes the connection and closes it. Events for sessions that
 * have no entry are dropped silently.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class ConnectionManager extends IoHandlerAdapter {

    protected final ConnectionFactory factory;

    /**
     * Keys are IoSession objects and values are MinaConnection objects; the synchronized wrapper
     * makes each single put, get or remove atomic across I/O threads.
     */
    protected final Map connections;

    public ConnectionManager(ConnectionFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
        this.connections = Collections.synchronizedMap(new HashMap());
    }

    public void sessionOpened(IoSession session) throws Exception {
        MinaConnection connection = factory.create(session);
        // Subclasses call this before notifying their listeners, so that findConnection already
        // returns the new connection.
        connections.put(session, connection);
    }

    public void sessionClosed(IoSession session) throws Exception {
        // Removing the entry before closing means a repeated close event finds nothing and does
        // not close the connection twice.
        MinaConnection connection = (MinaConnection) connections.remove(session);
        if (connection != null) {
            connection.close();
        }
    }

    public void sessionIdle(IoSession session, IdleStatus status) {

    }

    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        MinaConnection connection = (MinaConnection) connections.get(session);
        if (connection != null) {
            connection.onError(cause);
        }
    }

    public void messageReceived(IoSession session, Object message) throws Exception {
        MinaConnection connection = (MinaConnection) connections.get(session);
        if (connection != null) {
            connection.onMessage(message);
        }
    }

    public MinaConnection findConnection(IoSession session) {
        return (MinaConnection) connections.get(session);
    }
}
