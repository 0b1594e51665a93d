/*
 * Declares the handle callback for ConnectionPermissionRequest; the handle for BindingRequest is
 * declared in a separate interface.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConnectionPermissionRequest}.
 */
public interface ConnectionRequestHandler extends EventHandler {

    void handle(ConnectionPermissionRequest request);
}
