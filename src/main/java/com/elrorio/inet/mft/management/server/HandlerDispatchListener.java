package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PolicyBuilder}: supplies the policy of the license type.
 */
public interface HandlerDispatchListener extends EventHandler {

    void dispatch(PolicyBuilder builder);
}
