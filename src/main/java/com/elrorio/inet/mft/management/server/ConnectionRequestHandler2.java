/*
 * Declares the handle callback that BindingRequest handlers implement, separate from
 * ConnectionRequestHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BindingRequest}.
 */
public interface ConnectionRequestHandler2 extends EventHandler {

    void handle(BindingRequest request);
}
