/*
 * Request that asks ExceptionRequestHandler handlers to supply an Exception. A handler calls
 * setException, which stores a non-null value and marks the request handled, or only setHandled;
 * check then runs the handlers and applies the two base-class assertions in turn.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class ExceptionRequest extends Request {

    private Exception exception;

    public ExceptionRequest(EventContext eventContext) {
        super(eventContext);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        Assert.notNull(exception);
        this.exception = exception;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Handlers run first, then assertHandledExplicitly, then assertNoErrors; both assertions are
     * covered by the throws Exception clause.
     */
    public void check() throws Exception {
        iterateHandlers();
        assertHandledExplicitly();
        assertNoErrors();
    }

    protected void accept(EventHandler eventHandler) {
        ((ExceptionRequestHandler)eventHandler).handleRequest(this);
    }

}
