/*
 * Event asking a handler to verify a signature over a payload with a public key; all three are
 * required to be non-null. dispatch runs the handlers, then calls assertHandled, and returns the
 * same instance so the caller can read the result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class VerifyRequest extends ContextEvent {

    private final byte[] payload;
    private final byte[] signature;
    private final PublicKey publicKey;

    public VerifyRequest(Session context, byte[] payload, byte[] signature, PublicKey publicKey) {
        super(context);
        // Each argument is checked just before it is stored.
        Assert.notNull(payload);
        this.payload = payload;
        Assert.notNull(signature);
        this.signature = signature;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getSignature() {
        return signature;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setHandled() {
        // Overridden only to make setHandled public for handlers.
        super.setHandled();
    }

    public VerifyRequest dispatch() throws HandleException {
        iterateHandlers();
        // Checked only after every handler has run.
        assertHandled();
        return this;
    }

    /**
     * Every handler must be a SessionEventHandler6; it receives the request through onSession.
     */
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler6) eventHandler).onSession(this);
    }
}
