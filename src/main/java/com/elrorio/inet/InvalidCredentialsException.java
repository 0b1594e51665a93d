package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * A connection is refused for the address it comes from.
 */
public class InvalidCredentialsException extends PermissionException {

    /**
     * Without a message; the other constructor takes one.
     */
    public InvalidCredentialsException() {
    }

    public InvalidCredentialsException(String message) {
        super(message);
    }
}
