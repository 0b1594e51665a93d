package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PasswordServiceLister}: adds the class of the password service it creates.
 */
public interface PasswordServiceListener extends EventHandler {

    /**
     * Adds the class of its password service to the given lister.
     */
    void bindCommandClass(PasswordServiceLister lister);
}
