package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class PublicKeyEvent extends ContextEvent {

    private final String name;
    private final PublicKey publicKey;

    /**
     * Constructs an object of this class.
     *
     * @param name name associated with the key.
     * @param key  public key.
     */
    public PublicKeyEvent( Session connection, String name, PublicKey key ) {
        super( connection );
        Assert.notNull( name );
        this.name = name;

        Assert.notNull( key );
        this.publicKey = key;
    }

    /**
     * Returns the name associated with the key.
     *
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the public key.
     *
     * @return public key.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    // overrides com.elrorio.util.event.Event
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches this event to the list of its handlers.
     *
     * @throws com.elrorio.util.event.HandleException
     *          if this event is not
     *          handled by any handler
     * @return a reference to this object.
     */
    public PublicKeyEvent dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept( EventHandler handler ) {
        ( (NoticeHandler) handler ).handleNotice( this );
    }

}
