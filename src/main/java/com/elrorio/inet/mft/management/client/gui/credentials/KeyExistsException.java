package com.elrorio.inet.mft.management.client.gui.credentials;

/**
 * Thrown when a key ring to be imported has the user id of a key ring already present;
 * the message is that user id.
 */
class KeyExistsException extends Exception {

    public KeyExistsException(String id, Throwable cause) {
        // The id becomes the message, so callers read it back with getMessage.
        super(id, cause);
    }
}
