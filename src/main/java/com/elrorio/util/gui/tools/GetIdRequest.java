/*
 * Request event asking the context's handlers for a new id. A handler answers by calling setId.
 * fire then calls assertHandled, whose outcome depends on setHandled.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the context for a new unique id (of a tree item, a panel...).
 */
public class GetIdRequest extends Event {

    private String id;


    public GetIdRequest(EventContext context) {
        super(context);
    }

    public String getId() {
        return id;
    }

    /**
     * The only shown call to setHandled is here, so supplying an id is what marks the request
     * answered.
     */
    public void setId(String id) {
        Assert.notNull(id);
        this.id = id;
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetIdRequest request);
    }
}
