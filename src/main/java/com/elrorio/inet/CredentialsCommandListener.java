package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CredentialsCommand} events.
 */
public interface CredentialsCommandListener extends EventHandler {

    /**
     * Called once for each credentials command dispatched to this handler.
     */
    void onCredentialsCommand(CredentialsCommand event);
}
