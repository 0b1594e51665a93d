package com.elrorio.inet.managedtransfer;

/**
 * A login was refused: the user may not have access now.
 */
public class AccessFailure extends Exception {

    /**
     * Base of the login refusals. Catching it also catches every EventCounter subclass.
     */
    public AccessFailure() {
    }

    public AccessFailure(String message) {
        super(message);
    }
}
