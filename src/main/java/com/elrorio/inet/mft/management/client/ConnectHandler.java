package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConnectCommand}: connects to the manager server.
 */
public interface ConnectHandler extends EventHandler {
    /**
     * Must call event.setSession with a non-null session, because dispatch asserts handling.
     */
    void connect(ConnectCommand event);
}
