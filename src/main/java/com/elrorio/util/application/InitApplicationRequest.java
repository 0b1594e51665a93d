/*
 * Asks registered handlers to initialize the application. fire runs the inherited iterateHandlers
 * and then assertNoErrors, and accept casts each handler to the nested Handler before passing it
 * this request.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class InitApplicationRequest extends Request {
    public InitApplicationRequest(EventContext eventContext) {
        super(eventContext);
    }

    public void fire() throws Request.RequestException {
        iterateHandlers();
        // This runs after iteration, so the error check sees whatever the handlers left on the
        // request.
        assertNoErrors();
    }

    protected void accept(EventHandler eventHandler) {
        ((InitApplicationRequest.Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(InitApplicationRequest request);
    }
}
