package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * A connection is refused because a limit on connections or the licence's term is reached.
 */
public class SessionExpiredException extends PermissionException {

    /**
     * Carries no message, so getMessage returns null.
     */
    public SessionExpiredException() {
    }

    public SessionExpiredException(String message) {
        super(message);
    }
}
