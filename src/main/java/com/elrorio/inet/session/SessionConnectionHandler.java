/*
 * SessionConnectionRequest.accept casts its handlers to this type and calls checkSessionConnection
 * with itself.
 */
package com.elrorio.inet.session;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionConnectionRequest} checks.
 */
public interface SessionConnectionHandler extends EventHandler {

    void checkSessionConnection(SessionConnectionRequest request);
}
