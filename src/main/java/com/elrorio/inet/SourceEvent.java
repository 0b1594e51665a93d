package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SourceEvent
    extends Event {

    private final Connection2 source;

    public SourceEvent(final EventContext context, final Connection2 source) {
        super(context);
        Assert.notNull(source);
        this.source = source;
    }

    public Connection2 getSource() {
        return source;
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(final EventHandler handler) {
        ((CommandEventHandler2) handler).handle(this);
    }
}
