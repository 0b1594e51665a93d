package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * This class represents an event carrying a public key.
 * <p/>
 * Handler which will receive this event must call <code>setResponse</code>
 * with the response data.
 */
public class PublicKeyEvent2 extends ContextEvent {

    private final PublicKey publicKey;
    private byte[] response;

    /**
     * Constructs the <code>PublicKeyEvent2</code> object.
     *
     * @param context        an handler context.
     * @param publicKey public key.
     * @throws NullPointerException if <code>publicKey</code> argument is null.
     */
    public PublicKeyEvent2(Session context, PublicKey publicKey) {
        super(context);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /**
     * Gets public key.
     *
     * @return public key.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Gets the response set by a handler.
     *
     * @return response from data handler.
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * This method should be used by data handler to set value.
     * <p/>
     * Call of this method will mark this event as handled.
     *
     * @param response response data.
     * @throws NullPointerException if <code>response</code> argument is null.
     */
    public void setResponse(final byte[] response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    /**
     * Dispatches the event to the registered handlers.
     * <p/>
     * Calling this method will dispatch the event to the handlers.
     *
     * @return the object itself.
     * @throws HandleException if the event was not handled.
     */
    public PublicKeyEvent2 awaitResponse() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((EventHandlerListener) handler).onEvent(this);
    }

}
