/*
 * Event from a Session that carries a non-null Version payload. accept delivers it through
 * PacketEventListener.onPacket, so any other handler type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SessionEvent3 extends ContextEvent2 {

    private final Version payload;

    public SessionEvent3(Session source, Version payload) {
        super(source);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public Version getPayload() {
        return payload;
    }

    protected void accept(EventHandler eventHandler) {
        ((PacketEventListener)eventHandler).onPacket(this);
    }

}
