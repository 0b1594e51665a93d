/*
 * Request event that fetches a domain's connection pool. fire passes it to bound handlers, one
 * answers with setPool, and fire then checks the handled mark that setPool sets; that check is the
 * step that can throw HandleException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

/**
 * Asks a domain for the pool of its connections to remote resources.
 */
public class GetResourcePoolRequest extends Event {

    private ResourcePool pool;

    public GetResourcePoolRequest(EventContext context) {
        super(context);
    }

    public ResourcePool getPool() {
        return pool;
    }

    /**
     * A null pool is refused before the field or the mark changes; if several handlers answer, the
     * last one's pool is kept.
     */
    public void setPool(ResourcePool pool) {
        Assert.notNull(pool);
        this.pool = pool;
        setHandled();
    }

    public GetResourcePoolRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Answers {@link GetResourcePoolRequest}s.
     */
    public interface Handler extends EventHandler {
        void handle(GetResourcePoolRequest request);
    }
}
