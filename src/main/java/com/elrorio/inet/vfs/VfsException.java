package com.elrorio.inet.vfs;

/**
 * Login failed: the file system of the account could not be set up.
 */
public class VfsException extends AccessException {
    /**
     * Carries no detail: the superclass gets null.
     */
    public VfsException() {
        super(null);
    }
}
