package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * A handler that registers itself in a {@link HandlerRegistry}.
 */
public interface RegistryHandler extends EventHandler {

    /**
     * Called with the registry this handler registers itself in.
     */
    void onAccountEvent(HandlerRegistry handlers);
}
