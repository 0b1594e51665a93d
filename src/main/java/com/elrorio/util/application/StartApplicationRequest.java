/*
 * Asks registered handlers to start the application. fire runs iterateHandlers and then
 * assertNoErrors, and accept casts each handler to the nested Handler. setError lets a handler
 * record a failure.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class StartApplicationRequest extends Request {
    public StartApplicationRequest(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * Storing the error and calling setHandled together means a handler that reports a failure
     * also marks the request handled.
     */
    public void setError(Throwable error) {
        this.error = error;
        setHandled();
    }

    public void fire() throws Request.RequestException {
        iterateHandlers();
        // This comes after iteration, so an error recorded by any handler is seen here.
        assertNoErrors();
    }

    protected void accept(EventHandler eventHandler) {
        ((StartApplicationRequest.Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StartApplicationRequest request);
    }
}
