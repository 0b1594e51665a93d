package com.elrorio.inet.vfs;

/**
 * Login refused: the account does not exist, is disabled or has expired.
 */
public class VfsLogger extends AccessException {
    public VfsLogger() {
        super(null);
    }
}
