package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SourceEvent
    extends Event {

    private final Session source;

    public SourceEvent(final EventContext context, final Session source) {
        super(context);
        Assert.notNull(source);
        this.source = source;
    }

    public Session getSource() {
        return source;
    }

    /**
     * Returns the new session: the same as {@link #getSource()}.
     */
    public Session getSession() {
        return source;
    }

    /**
     * Returns the new session: the same as {@link #getSource()}.
     */
    public Session getConnection() {
        return source;
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(final EventHandler handler) {
        ((CommandEventHandler2) handler).handle(this);
    }
}
