/*
 * Carries a certificate map, a public-key map, a key-pair map and an AlgorithmsSource from the
 * sender to key-store handlers. The constructor passes each argument through Assert.notNull before
 * storing it, and because the fields are final, the getters return the same references given at
 * construction. dispatch starts the inherited handler iteration, and accept delivers the event to
 * one handler by casting it to KeyStoreEventHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.AlgorithmsSource;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreEvent extends Event {

    private final CertificateMap certificateMap;

    private final PublicKeyMap publicKeyMap;

    private final KeyPairMap keyPairMap;

    private final AlgorithmsSource keyStoreSettings;

    public KeyStoreEvent(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap,
            KeyPairMap keyPairMap, AlgorithmsSource keyStoreSettings) {
        super(context);
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
        Assert.notNull(keyStoreSettings);
        this.keyStoreSettings = keyStoreSettings;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public AlgorithmsSource getKeyStoreSettings() {
        return keyStoreSettings;
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * The cast assumes the handler is a KeyStoreEventHandler; any other handler type raises
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((KeyStoreEventHandler)handler).handle(this);
    }
}
