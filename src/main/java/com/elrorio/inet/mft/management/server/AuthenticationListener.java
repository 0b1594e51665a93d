package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AuthServiceLister}: adds the class of the authentication service it creates.
 */
public interface AuthenticationListener extends EventHandler {

    /**
     * Called once for each handler the lister reaches during execute.
     */
    void onRegisterRequest(AuthServiceLister lister);
}
