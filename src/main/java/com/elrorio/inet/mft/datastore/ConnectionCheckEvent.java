package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

/**
 * Asks a database data store to test its connection; the store reports the
 * failure as the request's error.
 */
public class ConnectionCheckEvent extends Request {

    public ConnectionCheckEvent(EventContext context) {
        super(context);
    }

    /**
     * Public so the handler can mark the check done.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * A reported error is raised before the handled check, so it wins over a missing answer.
     */
    public ConnectionCheckEvent fire() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConnectionCheckHandler) handler).checkConnection(this);
    }
}
