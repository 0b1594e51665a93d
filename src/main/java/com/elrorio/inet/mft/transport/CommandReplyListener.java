package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * The {@link TransportEventDispatcher} under the name the SFTP service binds it by:
 * turns the file operations of a connection into the domain's transport events.
 */
public class CommandReplyListener extends TransportEventDispatcher {

    /**
     * Adds nothing to TransportEventDispatcher; only the class name differs.
     */
    public CommandReplyListener(Domain domain) {
        super(domain);
    }
}
