package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * A client's session with a service: the event context that the protocol's events are fired in,
 * bound to the connection the session runs on. The session is closed on a broadcast of its
 * enclosing context (see {@link SessionContext}). Callers name it {@link Session}, which every
 * session of this package is.
 */
public interface Connection2 extends EventContext, DataListener3, SessionHandler5 {

    /**
     * Returns the connection this session runs on.
     */
    Connection getConnection();

    void setConnection(Connection connection);

    /**
     * Closes the connection and releases the handlers and options of this session.
     */
    void close();

    /**
     * Tells callers whether close has run, so they do not use a closed session.
     */
    boolean isClosed();
}
