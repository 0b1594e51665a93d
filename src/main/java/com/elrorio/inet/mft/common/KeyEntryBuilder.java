package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Fetches a key pair, with its certificate chain, from the server's key store
 * by its alias.
 */
public class KeyEntryBuilder extends Event {

    private final String alias;
    private KeyPairRecord keyPair;

    public KeyEntryBuilder(EventContext context, String alias) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setKeyPair(KeyPairRecord keyPair) {
        // Null is refused, so being handled always means a key pair is held.
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setHandled();
    }

    public KeyPairRecord getKeyEntry() {
        return keyPair;
    }

    /**
     * Call only after load(); before it the key pair is null and this throws NullPointerException.
     */
    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }

    public Certificate[] getCertificateChain() {
        return keyPair.getCertificates();
    }

    /**
     * Fetches the key pair; fails when the key store has none of that alias.
     */
    public KeyEntryBuilder load() throws HandleException {
        iterateHandlers();
        // Turns a missing alias into a HandleException here instead of a null key pair later.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((KeyEntryHandler) handler).fillKeyPair(this);
    }
}
