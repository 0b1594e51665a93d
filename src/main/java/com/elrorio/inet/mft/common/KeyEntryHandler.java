package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link KeyEntryBuilder}s: the server's key store.
 */
public interface KeyEntryHandler extends EventHandler {

    /**
     * Sets the key pair of the builder's alias when the store has one.
     */
    void fillKeyPair(KeyEntryBuilder builder);
}
