package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

/**
 * Asks for the host key pair that the session negotiated: the handler bound for it (a
 * {@link KeyPairAuthenticator}) supplies the pair.
 */
public class KeyPairTask extends ContextEvent {

    /**
     * Null until a handler supplies a pair through setKeyPair.
     */
    private KeyPair keyPair;

    public KeyPairTask(Session session) {
        super(session);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        // A null pair is refused, so a handled task always carries a pair.
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setHandled();
    }

    public KeyPairTask dispatch() throws HandleException {
        iterateHandlers();
        // Throws if no handler supplied a pair, so dispatch never returns with a null pair.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((StatusEventHandler)handler).onStatus(this);
    }
}
