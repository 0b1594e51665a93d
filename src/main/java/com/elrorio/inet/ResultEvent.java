/*
 * Asks handlers for a ChannelConnection for a given id. process runs every handler and then calls
 * assertHandled, which may throw HandleException. A handler answers through setResult, which
 * stores the connection and marks the event handled in one step, so process returns the event with
 * its result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent extends ContextEvent {

    private final long id;
    private ChannelConnection result;

    public ResultEvent(Session connection, long id) {
        super(connection);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public ChannelConnection getResult() {
        return result;
    }

    public void setResult(ChannelConnection result) {
        // A null result is rejected, so a handled event never carries a null here.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResultEvent process() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((StatusHandler)eventHandler).onStatus(this);
    }

}
