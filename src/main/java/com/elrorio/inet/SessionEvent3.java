package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SessionEvent3 extends ContextEvent2 {

    private final Headers payload;

    public SessionEvent3(Session source, Headers payload) {
        super(source);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public Headers getPayload() {
        return payload;
    }

    protected void accept(EventHandler eventHandler) {
        ((PacketEventListener)eventHandler).onPacket(this);
    }

}
