package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Secure shell transport packet that ends a key exchange: from it on, the sender uses the new keys.
 */
public class KeyExchangeFinish extends Message3 {

    public KeyExchangeFinish(Session session) {
        super(session);
    }

    public String getName() {
        return "NEWKEYS";
    }

    /**
     * The packet carries no fields, so only its sequence number is shown.
     */
    public String getParametersString() {
        return "id=" + id;
    }

    /**
     * Only a ConnectionEventHandler may be bound for this packet; any other handler fails with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler) handler).handleFinish(this);
    }
}
