/*
 * Event that carries an algorithm name and raw key bytes for a session; handlers are expected to
 * produce a PublicKey from them. dispatch runs every handler and then asserts that the event was
 * handled, and only setPublicKey marks it handled here. So dispatch succeeds only if a handler
 * supplied a key; otherwise HandleException is thrown.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class KeyHandshakeRequest extends ContextEvent {

    private final String name;
    private final byte[] keyData;
    private PublicKey publicKey;

    public KeyHandshakeRequest(Session session, String algorithm, byte[] keyData)
    {
        super(session);
        Assert.notNull(algorithm);
        name = algorithm;
        Assert.notNull(keyData);
        // The array is stored as given, not copied.
        this.keyData = keyData;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getKeyData()
    {
        return keyData;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public void setPublicKey(PublicKey key)
    {
        Assert.notNull(key);
        publicKey = key;
        setHandled();
    }

    public KeyHandshakeRequest dispatch()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to TransferEventHandler2, so a handler of any other type fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((TransferEventHandler2)handler).handleTransferEvent(this);
    }
}
