/*
 * Event carrying a non-null ChannelConnection for DataListener2 handlers. iterateAndCheck runs the
 * handlers and then asserts that one of them marked the event handled, so callers can chain on the
 * returned instance or catch HandleException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultCommand extends ContextEvent {

    private final ChannelConnection result;

    public ResultCommand(Session session, ChannelConnection result) {
        super(session);
        Assert.notNull(result);
        this.result = result;
    }

    public ChannelConnection getResult() {
        return result;
    }

    public void setHandled() {
        // Only calls the inherited setHandled.
        super.setHandled();
    }

    public ResultCommand iterateAndCheck() throws HandleException {
        iterateHandlers();
        // Runs after all handlers, so the check covers any handler that called setHandled.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DataListener2) handler).onData(this);
    }

}
