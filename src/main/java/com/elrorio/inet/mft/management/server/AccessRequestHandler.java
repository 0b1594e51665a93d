/*
 * Handler contract through which a ConnectionLimitRequest reaches its handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConnectionLimitRequest}.
 */
public interface AccessRequestHandler extends EventHandler {

    void checkConnectionLimit(ConnectionLimitRequest request);
}
